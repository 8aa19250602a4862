/*
 * Records one income entry in the current default budget. onCreate opens the database, labels the
 * amount field with the budget currency's ISO string, fills the category spinner with that
 * budget's income categories and presets the date and time buttons to the current moment. The
 * amount field takes no typing; a click or focus opens a calculator dialog, and its result is
 * copied back into the field. saveAction checks the amount, date and category, inserts the row and
 * returns to MainActivity. The lifecycle methods share the app-wide lock and app-status flags with
 * the other activities, and these flags decide when a PIN is asked for.
 */
package lt.cyriza.manopiniginelt;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class IncomeActivity extends BaseActivity {

    isLoggedApplication isLogged;

    /**
     * Opened in onCreate and onRestart and closed in onStop and onDestroy, so it is open whenever
     * the activity is started.
     */
    DBAdapter db = new DBAdapter(this);
    CalculatorAdapter ca = new CalculatorAdapter(this);
    /**
     * Filled once in onCreate and used as the spinner adapter's data; each entry pairs a category
     * id with its display name.
     */
    ArrayList<SpinnerHandler> categories = new ArrayList<SpinnerHandler>();
    /**
     * Passed to getCategories to pick the income categories for the spinner.
     */
    int categoryType = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        isLogged = (isLoggedApplication) getApplication();
        isLogged.initializeOrientation(this);

        setContentView(R.layout.activity_income);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        myToolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Must run before every query below, because both the currency lookup and the category
        // cursor need the open connection.
        db.open();

        int budgetID, currencyID;
        budgetID = db.getDefaultBudget();
        currencyID = db.getBudgetCurrency(budgetID);
        String currencySymbol=db.getCurrencyIso(currencyID);

        TextView textView = (TextView)(findViewById(R.id.textView1));
        textView.setText(getString(R.string.text_inc1)+" ("+currencySymbol+"):");

        Cursor cur = null;
        try {
            // Column 0 is read as the category id and column 1 as its name; a null or empty result
            // leaves the list empty, and saveAction later reports that as having no income
            // categories.
            cur = db.getCategories(budgetID, categoryType); /*SQL select*/
        if (cur != null && cur.getCount() > 0)
        {
            if (cur.moveToFirst()) {
                do {
                    categories.add(new SpinnerHandler(cur.getInt(0), cur.getString(1) ));
                }
                while (cur.moveToNext());
            }
        }
        }
        finally {if (cur != null) cur.close();}

        // Spinner Drop down elements
        final Spinner categorySpinner = (Spinner) findViewById(R.id.spinner1);

        // Creating adapter for spinner
        ArrayAdapter<SpinnerHandler> dataAdapter = new ArrayAdapter<SpinnerHandler>(this, android.R.layout.simple_spinner_item, categories);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        categorySpinner.setAdapter(dataAdapter);

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View v, int position, long id) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        Calendar c = Calendar.getInstance();
        // The date button shows the date in the system pattern, and saveAction parses it back with
        // the same pattern, so both places must use getSystemDatePattern.
        SimpleDateFormat df = new SimpleDateFormat(isLogged.getSystemDatePattern());
        // The time is saved exactly as the button shows it, in 24-hour form such as 14:05.
        SimpleDateFormat tf = new SimpleDateFormat("HH:mm");
        String formattedDate = df.format(c.getTime());
        String formattedTime = tf.format(c.getTime());
        final Button mButton = (Button) findViewById(R.id.buttonDate);
        final Button timeButton = (Button) findViewById(R.id.buttonTime);
        mButton.setText(formattedDate);
        timeButton.setText(formattedTime);

        final EditText mEdit   = (EditText)findViewById(R.id.editIncome1);
        // Hiding the cursor and removing the key listener stops the keyboard from editing the
        // field, so the amount can only come from the calculator dialog.
        mEdit.setCursorVisible(false);
        mEdit.setKeyListener(null);
        mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                onClickMagic();
            }
        });
        // A focus change opens the calculator as well as a click, so reaching the field by focus
        // brings it up too.
        mEdit.setOnFocusChangeListener(new View. OnFocusChangeListener() {
            public void onFocusChange (View v, boolean hasFocus) {
                if (hasFocus){
                    onClickMagic();
                }
            }
        });

        mEdit.requestFocus(); //required for magic button to work

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.action_bar_menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Any item other than the save icon returns to MainActivity. The app status is set first
        // because the next activity's onStart runs before this one's onStop, so it sees the flag
        // and skips the PIN prompt.
        if (item.getItemId() != R.id.itemAddIcon){
            isLogged.setAppStatus(true);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            return true;
        }else{
            saveAction();
            return true;
        }

    }

    /**
     * Opens the date picker under the tag DatePicker; the time variant below does the same with
     * TimePicker.
     */
    public void showDatePickerDialog1(View v) {
       DialogFragment newFragment = new DatePickerFragm();
        newFragment.show(getFragmentManager(), "DatePicker");
    }
    public void showDatePickerDialog2(View v) {
        DialogFragment newFragment = new TimePickerFragm();
        newFragment.show(getFragmentManager(), "TimePicker");
    }



    /**
     * Checks run in a fixed order: amount, then date conversion, then category. A row is inserted
     * and the user sent to MainActivity only when all of them pass.
     */
    public void saveAction(){
        EditText mEdit   = (EditText)findViewById(R.id.editIncome1);
        EditText mEdit1  = (EditText)findViewById(R.id.editIncome2);
        Spinner spinner = (Spinner) findViewById(R.id.spinner1);
        String editIncome1 = mEdit.getText().toString();
        String editIncome2 = mEdit1.getText().toString();
        // Blank input is treated as zero, so it gets the zero-amount message rather than the
        // format message.
        if (editIncome1.trim().equals("") == true) {editIncome1 = "0.0";}
        double amountNumber = 0;
        boolean numberValidationError = false;
        try {amountNumber= Double.parseDouble(editIncome1);}
        catch(NumberFormatException ex) {numberValidationError = true;}
        double amountBuffer;
        // Rounds to two decimals. For example, 12.346 becomes 1234.6, rounds to 1235 and ends as
        // 12.35. An input of 0.004 rounds to 0.0 and is rejected as zero.
        amountBuffer = Math.round(amountNumber * 100.0) / 100.0;

        // Negative amounts also fall below 0.01 and take this zero branch. A failed parse leaves
        // amountNumber at 0, so unparsable input always lands in the next branch and never reaches
        // the save branch.
        if (amountBuffer < 0.01 && numberValidationError == false) {
            CharSequence text = getString(R.string.text_incZeroError);
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(this.getBaseContext(), text, duration);
            toast.show();
        } else if (amountBuffer < 0.01 && numberValidationError == true) {
            CharSequence text = getString(R.string.text_incNumberFormatError);
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(this.getBaseContext(), text, duration);
            toast.show();
        } else {
            Button mButton = (Button) findViewById(R.id.buttonDate);
            Button tButton = (Button) findViewById(R.id.buttonTime);
            String dateString = mButton.getText().toString();
            SimpleDateFormat dfInput = new SimpleDateFormat(isLogged.getSystemDatePattern());
            // Converts the displayed date, whatever the user's pattern, into the fixed yyyy-MM-dd
            // form used for storage.
            SimpleDateFormat dfOutput = new SimpleDateFormat("yyyy-MM-dd");
            Date dateBuffer = null;
            try {dateBuffer = dfInput.parse(dateString);}
            catch (ParseException e) {e.printStackTrace();}
            String formattedDate = dfOutput.format(dateBuffer);
            String formattedTime = tButton.getText().toString();
            // An empty spinner returns -1 (INVALID_POSITION), so -1 + 1 = 0 fails the test and the
            // no-categories dialog is shown instead of an insert.
            if (spinner.getSelectedItemPosition() + 1 < 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.text_incCategoryError);
                builder.setMessage(R.string.text_incNoIncomeCats);
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                alert.setCanceledOnTouchOutside(true);

            } else {
                // The selected item is a SpinnerHandler built in onCreate, so its id is the
                // category row id.
                int categoryID = ((SpinnerHandler) spinner.getSelectedItem()).getId();
                // Fetched again at save time with the same default-budget query that onCreate used
                // for the category list.
                int budgetID = db.getDefaultBudget();
                // The rounded value is stored as text, so 12.35 becomes "12.35".
                String amountEntry = Double.toString(amountBuffer);
                db.insertIncome(amountEntry , editIncome2, categoryID, formattedDate, formattedTime, budgetID);
                CharSequence text1 = getString(R.string.text_recordSaved);
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(this.getBaseContext(), text1, duration);
                toast.show();
                // Set before leaving so that MainActivity's onStart does not ask for the PIN.
                isLogged.setAppStatus(true);
                Intent intent=new Intent(this, MainActivity.class);
                startActivity(intent);
            }
        }
    }


    /**
     * Builds the calculator dialog, seeds it with the current amount and copies its result back
     * when Insert is pressed. The dialog closes on Insert or on a touch outside it.
     */
    public void onClickMagic(){
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.calculator_full, null, false);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(alertLayout);

        // The window size below is set after show(), so it replaces the dialog's default size.
        final AlertDialog magicDialog = alert.create();
        magicDialog.show();
        magicDialog.setCanceledOnTouchOutside(true);



        // size the calculator dialog by the screen size in dp
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        int screenWidthDP = (int) (metrics.widthPixels / density); //current width in dp
        int screenHeightDP = (int) (metrics.heightPixels / density); //current height in dp
        // The screen size in dp decides the dialog width. A 411x731 dp screen has both sides above
        // 400 and a width within 401 to 448, so it gets 400 dp. A screen 360 dp wide gets 304 dp,
        // and an 800x1280 dp screen gets 448 dp. The dp width is scaled to pixels by density, so
        // 400 × 2.75 gives 1100 px.
        if ((screenWidthDP > 400) && (screenHeightDP > 400)){
            if (((screenWidthDP <= 448) && (screenWidthDP > 400)) || ((screenHeightDP <= 448) && (screenHeightDP > 400))) {
                magicDialog.getWindow().setLayout((int) (400 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            else {magicDialog.getWindow().setLayout((int) (448 * density), ViewGroup.LayoutParams.WRAP_CONTENT);}
        }
        else {magicDialog.getWindow().setLayout((int) (304*density), ViewGroup.LayoutParams.WRAP_CONTENT);}

        // The inflated layout is handed over before the Insert button's handler is attached to it.
        ca.calcMain(alertLayout);

        final Button btnAdd = (Button)alertLayout.findViewById(R.id.buttonInsert);
        final EditText editF1 = (EditText)findViewById(R.id.editIncome1);
        final EditText editTxt1 = (EditText)alertLayout.findViewById(R.id.txt1);
        // An existing amount is carried into the calculator's display so it can be edited instead
        // of retyped.
        if(editF1.getText().length() > 0) {
            editTxt1.setText(editF1.getText().toString());
        }

        btnAdd.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(android.view.View v)
            {
            // The display text is copied as it stands; saveAction checks whether it is a number
            // later.
            editF1.setText(editTxt1.getText().toString());
                magicDialog.dismiss();

            }
        });



    }

    @Override
    public void onStart() {
        super.onStart();
        boolean lockAppOn;
        lockAppOn = isLogged.getLockStatus();
        boolean appStarted = isLogged.getAppStatus();
        // A PIN is asked for only when the lock flag is set and the app-status flag is clear. That
        // happens after some activity's onStop set both flags and no in-app navigation has set the
        // status since.
        if (lockAppOn && !appStarted){
            requestPinCode();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // During in-app navigation this runs after the next activity's onStart, so resetting the
        // flags here only affects the next return from outside the app.
        isLogged.setLockStatus(true);
        isLogged.setAppStatus(false);
        // Paired with the reopen in onRestart. onRestart runs before onStart, so requestPinCode
        // can read the password.
        db.close();
    }
    @Override
    public void onResume() {
        super.onResume();
        getSupportActionBar().setTitle(R.string.text_income);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        db.close();
    }
    @Override
    public void onRestart() {
        super.onRestart();
        db.open();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes this activity first, and the flag is still set before the previous
        // activity's onStart runs.
        isLogged.setAppStatus(true);
    }

    /**
     * If the switch_pincode preference is on and the stored password is empty, both PIN
     * preferences are switched off and no prompt appears. If a password is stored, PinCodeActivity
     * starts with calling_activity set to 2. commit writes the preferences synchronously.
     */
    public void requestPinCode(){
        SharedPreferences optionsPref  = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        boolean pinCodeOn = optionsPref.getBoolean("switch_pincode", false);
        if (pinCodeOn){
            String password = db.getPasswordValue();
            if (password.equals("")){
                SharedPreferences.Editor editor;
                editor = optionsPref.edit();
                editor.putBoolean("switch_pincode", false);
                editor.putBoolean("passOnPref", false);
                editor.commit();
            }else {
                Intent intent = new Intent(this, PinCodeActivity.class);
                intent.putExtra("calling_activity", 2); //int the variable is "2"
                startActivity(intent);
            }
        }
    }

}
