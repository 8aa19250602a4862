/*
 * Loads one income record by the id in the launching intent and shows its amount, description,
 * category, date and time for editing, then writes the edits back through DBAdapter when the save
 * item is chosen. The amount field takes no typing: it opens a calculator dialog whose Insert
 * button copies the result back into the field. Save and delete both end in reloadPage, which
 * returns to MainActivity or LogActivity depending on the "calling_activity" extra. onStop marks
 * the app locked and not in use, and each in-app navigation sets the app status flag first, so
 * onStart asks for a PIN only after the user has left the app.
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

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EditIncomeActivity extends BaseActivity {

    /**
     * Shared adapter for onCreate, delete and PIN lookup; each use opens and closes it around its
     * calls, while saveAction builds its own local instance.
     */
    DBAdapter db;
    CalculatorAdapter ca;

    /**
     * Raw "rec_timestamp" value, parsed as yyyy-MM-dd in onCreate to fill the date button.
     */
    String incomeTimeStamp;
    String incomeTime;

    /**
     * Defaults to 0 when the intent carries no "income_id" extra.
     */
    int income_id;
    String calling_activity;
    String searchQuery;

    isLoggedApplication isLogged;

    /**
     * Filled in cursor order, so an entry's list index equals its cursor position, which is what
     * the spinner selection in onCreate relies on.
     */
    ArrayList <SpinnerHandler> categories;
    int categoryType = 1;

    public EditIncomeActivity(){

        categories = new ArrayList<>();
        db = new DBAdapter(this);
        ca = new CalculatorAdapter(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        isLogged = (isLoggedApplication) getApplication();
        isLogged.initializeOrientation(this);
        setContentView(R.layout.activity_editincome);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditIncomeActivity.this.onBackPressed();
        }
    });

        // The decimal separator is forced to '.' whatever the locale, so the text put in the
        // amount field can later be read by Double.parseDouble in saveAction.
        DecimalFormat formatter = new DecimalFormat("0.00");
        DecimalFormatSymbols simbol = new DecimalFormatSymbols();
        simbol.setDecimalSeparator('.');
        formatter.setDecimalFormatSymbols(simbol);

        Double income_size;
        String income_desc;
        String income_size_db;
        int income_cat_id;
        String currencySymbol;
        int categoryPosition = 0;

        income_id = getIntent().getIntExtra("income_id", 0);
        calling_activity = getIntent().getStringExtra("calling_activity");
        searchQuery = getIntent().getStringExtra("search_query");

        final EditText editAmount = findViewById(R.id.editIncome1);
        final EditText editDesc = findViewById(R.id.editIncome2);

        db.open();

        Cursor cursor = null;

        try {

            cursor = db.getIncomeItem(income_id);

            income_size = cursor.getDouble(cursor.getColumnIndex("rec_size"));
            income_desc = cursor.getString(cursor.getColumnIndex("rec_desc"));
            income_cat_id = cursor.getInt(cursor.getColumnIndex("rec_cat_id"));
            int activeBudget = cursor.getInt(cursor.getColumnIndex("rec_budget1_id"));
            incomeTimeStamp = cursor.getString(cursor.getColumnIndex("rec_timestamp"));
            incomeTime = cursor.getString(cursor.getColumnIndex("rec_time"));

            // The "0.00" pattern always gives two decimals, and trailing zeros are dropped: 12.0
            // becomes "12.00", which matches ".00" and becomes "12"; 12.5 becomes "12.50", where 5
            // - 2 == 3, so the last 0 is cut, giving "12.5"; 3.75 is left as is.
            income_size_db = formatter.format(income_size);
            if (income_size_db.endsWith(".0")) {
                income_size_db = income_size_db.replace(".0", "");
            } else if (income_size_db.endsWith(".00")) {
                income_size_db = income_size_db.replace(".00", "");
            } else if (income_size_db.endsWith(".")) {
                income_size_db = income_size_db.replace(".", "");
            } else if (income_size_db.endsWith("0") && (income_size_db.length() - income_size_db.indexOf(".") == 3)) {
                income_size_db = income_size_db.substring(0, income_size_db.length() - 1);
            }

            // Closing and nulling here lets the variable be reused for the category cursor without
            // the finally block closing this one twice.
            cursor.close();
            cursor = null;

            // The currency comes from the budget stored on the record, so the label shows the
            // currency the amount was entered in.
            int chosenCurrency = db.getBudgetCurrency(activeBudget);

            TextView tv1 = findViewById(R.id.textView1);
            currencySymbol = db.getCurrencyIso(chosenCurrency);
            tv1.setText(getString(R.string.text_inc1) + " (" + currencySymbol + "):");

            editAmount.setText(income_size_db);
            editDesc.setText(income_desc);

            cursor = db.getCategories(activeBudget, categoryType);

            // If no category id matches the record's rec_cat_id, categoryPosition stays 0 and the
            // first category is preselected.
            if (cursor.moveToFirst()) {
                do {

                    if(income_cat_id==cursor.getInt(0)){
                        categoryPosition = cursor.getPosition();
                    }

                    categories.add(new SpinnerHandler(cursor.getInt(0), cursor.getString(1)));


                } while (cursor.moveToNext());

            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        db.close();

        final Spinner spinner1 = findViewById(R.id.spinner1);
        ArrayAdapter<SpinnerHandler> adapter1 = new ArrayAdapter<SpinnerHandler>(this, android.R.layout.simple_spinner_item, categories);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(adapter1);

        spinner1.setSelection(categoryPosition, false);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button buttonDate = findViewById(R.id.buttonDate);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date=null;
        try {
            date = sdf.parse(incomeTimeStamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The date is shown in the pattern from getSystemDatePattern(), and saveAction parses the
        // button text back with the same pattern. Both places must use the same pattern for the
        // saved date to round-trip to "yyyy-MM-dd".
        DateFormat format = new SimpleDateFormat(isLogged.getSystemDatePattern());
        String income_date_text = format.format(date);

        buttonDate.setText(income_date_text);

        Button buttonTime = findViewById(R.id.buttonTime);
        buttonTime.setText(incomeTime);

        // With the key listener removed, the keyboard cannot edit the amount, so values only
        // arrive through the calculator dialog.
        editAmount.setCursorVisible(false);
        editAmount.setKeyListener(null);
        editAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickMagic();
            }
        });

        editAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            // Kept in the anonymous listener, so the flag lasts for the life of this activity and
            // only the very first focus gain is skipped.
            Boolean autoFocus = false;

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // the first focus gain is ignored, later ones open the calculator

                if(hasFocus){

                    if(autoFocus){
                        onClickMagic();

                    } else {

                        autoFocus = true;
                    }
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.action_bar_menu_save_delete, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case R.id.itemSaveIcon:
                saveAction();
                return true;

            case R.id.itemDeleteIcon:
                deleteItem();
                return true;

            // Any other menu item opens LogActivity with "return_flag" 1; the app status flag is
            // set first so the switch is not treated as leaving the app.
            default:

                isLogged.setAppStatus(true);
                Intent i = new Intent(this, LogActivity.class);
                i.putExtra("return_flag", 1);
                startActivityForResult(i, 1);
                return true;

        }

    }

    public void showDatePickerDialog1(View v) {

        DialogFragment newFragment = new DatePickerFragm();
        newFragment.show(getFragmentManager(), "DatePicker");

    }

    /**
     * Takes a View so it can act as a click handler; it shows the time picker, not a date picker.
     */
    public void showDatePickerDialog2(View v) {

        DialogFragment newFragment = new TimePickerFragm();
        newFragment.show(getFragmentManager(), "TimePicker");

    }

    /**
     * Validates and rounds the amount, converts the date back to database form and updates the
     * record, then leaves the screen through reloadPage.
     */
    public void saveAction(){

        DBAdapter db = new DBAdapter(this);
        final EditText editAmount = findViewById(R.id.editIncome1);
        final EditText editDesc = findViewById(R.id.editIncome2);
        final Spinner spinner1 = findViewById(R.id.spinner1);

        String income_size_str = editAmount.getText().toString();
        String income_desc = editDesc.getText().toString();

        // Blank input becomes "0.0", which parses cleanly to zero and so reaches the zero-amount
        // message, not the format one.
        if(income_size_str.trim().equals("")){
            income_size_str = "0.0";
        }

        double income_size = 0;
        boolean numberFormatError = true;
        try{
            income_size = Double.parseDouble(income_size_str);
            numberFormatError = false;
        } catch (NumberFormatException e){
        }

        // Rounds to cents: 12.345 becomes 1234.5, rounds to 1235, then 12.35.
        income_size = Math.round(income_size * 100);
        income_size = income_size / 100;

        // Anything below 0.01 after rounding is rejected, including negatives and tiny values such
        // as 0.004 that round to 0; a parse failure leaves income_size at 0, so it always lands in
        // one of these two branches.
        if(income_size<0.01 && !numberFormatError){
            Toast.makeText(getBaseContext(), R.string.text_incZeroError, Toast.LENGTH_LONG).show();

        } else if (income_size<0.01 && numberFormatError){
            Toast.makeText(getBaseContext(), R.string.text_incNumberFormatError, Toast.LENGTH_LONG).show();

        } else {

            Button buttonDate = findViewById(R.id.buttonDate);
            Button buttonTime = findViewById(R.id.buttonTime);
            String income_date_text = buttonDate.getText().toString();

            SimpleDateFormat dbDate = new SimpleDateFormat("yyyy-MM-dd");
            // The button text is read back with the same system pattern used to display it, then
            // reformatted as yyyy-MM-dd for the database.
            DateFormat sysDate = new SimpleDateFormat(isLogged.getSystemDatePattern());
            Date myDate = null;

            try {
                myDate = sysDate.parse(income_date_text);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String income_date_db = dbDate.format(myDate);
            String income_time = buttonTime.getText().toString();

            db.open();

            SpinnerHandler category = (SpinnerHandler) spinner1.getSelectedItem();
            int catId = category.getId();

            // Double.toString stores whole amounts with one decimal, e.g. 12 as "12.0".
            String income_size_st = Double.toString(income_size);
            db.updateIncome(income_id, income_size_st, income_desc, catId, income_date_db, income_time);

            db.close();

            Toast.makeText(getBaseContext(), R.string.text_recordUpdated, Toast.LENGTH_SHORT).show();

            reloadPage();

        }

    }

    /**
     * Asks for confirmation; the positive button deletes by income_id and shows a toast only when
     * deleteItem returns true, but reloads the page either way. The negative button just closes
     * the dialog.
     */
    private void deleteItem() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(EditIncomeActivity.this);
        alertDialog.setTitle( R.string.text_logDelete );

        alertDialog.setPositiveButton( R.string.text_logDeleteYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                db.open();
                Boolean result = db.deleteItem(income_id);
                db.close();

                if(result) {
                    Toast.makeText(getBaseContext(), R.string.text_itemDeleted, Toast.LENGTH_SHORT).show();
                }

                reloadPage();

            }
        });

        alertDialog.setNegativeButton( R.string.text_logDeleteNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
// nothing
            }
        });
        alertDialog.create().show();

    }

    /**
     * Android runs the started activity's onStart before this activity's onStop, so the app status
     * flag set here is still true then, and the move counts as staying in the app. Only the exact
     * value "main" leads to MainActivity.
     */
    private void reloadPage(){

        isLogged.setAppStatus(true);
        if (calling_activity.equals("main")) {
            startActivity(new Intent(this, MainActivity.class));

        } else {
            Intent i = new Intent(this, LogActivity.class);
            // The search query is passed back so LogActivity can receive the query it was opened
            // with.
            i.putExtra("search_query", searchQuery);
            startActivityForResult(i, 1);
        }

    }

    /**
     * Shows the calculator in a dialog sized for the screen, prefilled with the current amount;
     * Insert copies the calculator's txt1 text into the amount field unchecked, leaving validation
     * to saveAction.
     */
    public void onClickMagic() {

          LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
          View layout = inflater.inflate(R.layout.calculator_full, null,false);

          AlertDialog.Builder alert = new AlertDialog.Builder(this);
          alert.setView(layout);

          final AlertDialog alertDialog = alert.create();
          alertDialog.show();

          alertDialog.setCanceledOnTouchOutside(true);

          DisplayMetrics metrics = getResources().getDisplayMetrics();
          // A 1080x1920 px screen at density 2 is 540x960 dp, so the dialog is 400*2 = 800 px wide.
          float density = metrics.density;
          int s_width = metrics.widthPixels;
          int s_height = metrics.heightPixels;
          int widthDp = (int) (s_width /density);
          int heightDp = (int) (s_height /density);

          if (widthDp > 400 && heightDp > 400 ){
              alertDialog.getWindow().setLayout((int) (400*density), ViewGroup.LayoutParams.WRAP_CONTENT);

          } else {
              // Smaller screens get 304 dp: a 720x1280 px screen at density 2 is 360x640 dp, below
              // 400 wide, so the dialog is 608 px wide.
              alertDialog.getWindow().setLayout((int) (304*density), ViewGroup.LayoutParams.WRAP_CONTENT);
          }

          // Hands the inflated layout to the CalculatorAdapter before the Insert button is wired.
          ca.calcMain(layout);

          Button buttonInsert = layout.findViewById(R.id.buttonInsert);
          final EditText editText = findViewById(R.id.editIncome1);
          final EditText editTxt1 = layout.findViewById(R.id.txt1);

          if(editText.getText().length()>0){
              editTxt1.setText(editText.getText().toString());
          }

          buttonInsert.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {

                  editText.setText(editTxt1.getText().toString());
                  alertDialog.dismiss();

              }
          });

    }

    @Override
    public void onStart() {

        super.onStart();

        // A PIN is requested only when onStop has marked the app locked and no in-app navigation
        // has set the app status flag since.
        if(isLogged.getLockStatus() && !isLogged.getAppStatus()){
            requestPinCode();
        }

    }

    @Override
    public void onStop() {

        super.onStop();

        // Every stop marks the app locked and not in use, so coming back from outside the app
        // leads onStart to request the PIN.
        isLogged.setLockStatus(true);
        isLogged.setAppStatus(false);

    }

    @Override
    public void onResume() {

        super.onResume();
        getSupportActionBar().setTitle(R.string.text_editIncome);
    }

    @Override
    public void onBackPressed() {

      super.onBackPressed();
      // Set after super so the screen revealed by going back is treated as in-app navigation.
      isLogged.setAppStatus(true);

    }

    /**
     * Does nothing unless the "switch_pincode" preference is on. An empty stored password turns
     * that preference and "passOnPref" off, saved synchronously with commit, and shows no PIN
     * screen; otherwise PinCodeActivity starts with "calling_activity" 2.
     */
    public void requestPinCode(){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean pinEnabled = prefs.getBoolean("switch_pincode", false);

        if(pinEnabled){

            db.open();
            String passValue = db.getPasswordValue();
            db.close();

            if(passValue.equals("") ){

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("switch_pincode", false);
                editor.putBoolean("passOnPref", false);
                editor.commit();

            } else {

                Intent i = new Intent(this, PinCodeActivity.class);
                i.putExtra("calling_activity",2);
                startActivity(i);

            }
        }

    }

}
