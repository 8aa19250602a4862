/*
 * Shows a balance report for one budget over a chosen period. showReport works out the period from
 * the date filter and variant stored through DBAdapter, writes it on the date line, labels the
 * budget button and calls showList, which has populateList build five label/amount rows for
 * ListViewMainAdapter. onClickBudgets and onClickDates store a new budget or period in the
 * database and then rebuild the report. The drawer menu and the back press open other screens
 * after setting the app flag, and the lifecycle hooks share the lock and app-status flags with
 * other screens so PIN entry is asked for only after a return from outside the app.
 */
package lt.cyriza.manopiniginelt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;

public class ReportActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    
    /**
     * Holds the rows built by populateList. Each call replaces it with a fresh list before the
     * adapter is created.
     */
    private ArrayList<HashMap<String, String>> list;
    /**
     * Created together with the activity. It is opened in onCreate and onRestart and closed in
     * onStop and onDestroy.
     */
    final DBAdapter db = new DBAdapter(this);
    isLoggedApplication isLogged;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        isLogged = ((isLoggedApplication) this.getApplication());
        isLogged.initializeOrientation(this);
        
        setContentView(R.layout.activity_report);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // The up arrow acts as back, which starts MainActivity instead of finishing this screen.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        
        // The database must be open before showReport reads filters and totals from it.
        db.open();
        showReport();
    }

    public void onClickBudgets(View view) {
    
        final Button mButton = (Button) findViewById(R.id.menuBudgets);
        Cursor cursor = null;
        String[] budgets;
        int[] budgetIds;

        // get budgets
        try {
            // Column 0 is read as the budget id and column 1 as its name. The two arrays stay
            // parallel, so one dialog index selects both.
            cursor = db.getAllBudgets();
            budgets = new String[cursor.getCount()];
            budgetIds = new int[cursor.getCount()];

            int counter = 0;
            // An empty cursor leaves both arrays at length zero, and the dialog then lists
            // nothing.
            if (cursor.moveToFirst()) {
                do {
                    budgets[counter] = cursor.getString(1);
                    budgetIds[counter] = cursor.getInt(0);
                    counter++;
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // creates dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_reportBudgetTitle);
        builder.setItems(budgets, new DialogInterface.OnClickListener() { // listener to the items
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The choice is saved with setSelectedBudget so that showReport and populateList
                // read it back; the report is then rebuilt straight away.
                int budgetId = budgetIds[item];
                mButton.setText(budgets[item]);
                db.setSelectedBudget(budgetId);
                showReport();
            }
        });
    
        // creates and shows dialog
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void onClickDates(View view) {
    
        String[] datesList = getResources().getStringArray(R.array.dateSelector_list);
    
        // creates alert dialog to choose period
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_choosePeriod);
        // Variants 1 to 6 map to dialog positions 0 to 5, so the stored variant minus one is
        // preselected. For example, variant 4 checks position 3, this year.
        builder.setSingleChoiceItems(datesList, (db.getDateVariant()-1), new DialogInterface.OnClickListener() { // listener to the items
            @Override
            public void onClick(DialogInterface dialog, int item) {}
        });
        builder.setPositiveButton(R.string.btn_prefOK, new DialogInterface.OnClickListener() { // listener to set button
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice is read from the list's checked position only when OK is pressed;
                // tapping an item on its own changes nothing.
                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                switch (selectedPosition) {
                    case 0: // custom period
                        isLogged.setAppStatus(true);
                        // The custom period hands over to DateSelectorActivity with calling_id 1
                        // and request code 1. The app flag is set first so that screen does not
                        // ask for the PIN.
                        Intent intent = new Intent(ReportActivity.this, DateSelectorActivity.class);
                        intent.putExtra("calling_id", 1);
                        startActivityForResult(intent, 1);
                        break;
                    case 1: // this month
                        // Each preset period turns the date filter on (1) and stores its variant;
                        // showReport then computes the actual dates itself.
                        db.setDateFilterVar(1);
                        db.setDateVariant(2);
                        showReport();
                        break;
                    case 2: // last month
                        db.setDateFilterVar(1);
                        db.setDateVariant(3);
                        showReport();
                        break;
                    case 3: // this year
                        db.setDateFilterVar(1);
                        db.setDateVariant(4);
                        showReport();
                        break;
                    case 4: // last year
                        db.setDateFilterVar(1);
                        db.setDateVariant(5);
                        showReport();
                        break;
                    case 5: // all
                        // All clears the default dates and turns the filter off (0), so showReport
                        // shows the all-transactions line.
                        db.setDefaultDateFrom("");
                        db.setDefaultDateTo("");
                        db.setDateFilterVar(0);
                        db.setDateVariant(6);
                        showReport();
                        break;
                }
            }
        });
        builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() { // listener to the cancel button
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
    
        // creates and shows dialog
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showReport() {
        Button button = (Button) findViewById(R.id.menuBudgets); // initialize budgets button
        TextView tvDateinfo = (TextView) findViewById(R.id.textDateInfo); // initialize date info line
        Cursor myCursor = null;
        // The stored dates are the starting point. The variant switch below replaces them only for
        // variants 2 to 5, so a custom period keeps its stored range.
        String dateFrom = db.getDateFrom();
        String dateTo = db.getDateTo();
        String filterVar = db.getDateFilterVar();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat viewFormatter = new SimpleDateFormat(isLogged.getSystemDatePattern());

        // sets date from selected parameters
        if (filterVar.equals("1")) { // in case a date filter is active
            // For variant 3 the range runs from DateHelper's first to last day of last month. Any
            // other variant, such as 1 for a custom period, falls through with the stored dates.
            switch (db.getDateVariant()) {
                case 2: // this month
                    dateFrom = DateHelper.monthsFirstDay(); // current month first day
                    dateTo = DateHelper.monthsLastDay(); // current month last day
                    break;
                case 3: // last month
                    dateFrom = DateHelper.lastMonthsFirstDay();
                    dateTo = DateHelper.lastMonthsLastDay();
                    break;
                case 4: // this year
                    dateFrom = DateHelper.yearsFirstDay(); // current year first day
                    dateTo = DateHelper.yearsLastDay();
                    break;
                case 5: // last year
                    dateFrom = DateHelper.lastYearsFirstDay();
                    dateTo = DateHelper.lastYearsLastDay();
                    break;
            }
            Date fromDate = null;
            Date toDate = null;
            try {
                // Stored and derived dates share the yyyy-MM-dd format, and viewFormatter
                // re-renders them with the pattern isLogged.getSystemDatePattern() returns.
                fromDate = formatter.parse(dateFrom);
                toDate = formatter.parse(dateTo);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            
            // Only the displayed text is reformatted; showList still receives the original date
            // strings.
            String dateFromStr = viewFormatter.format(fromDate);
            String dateToStr = viewFormatter.format(toDate);
            tvDateinfo.setText(getString(R.string.text_reportPeriodFrom) + " " +dateFromStr + " " +
                    getString(R.string.text_reportPeriodTill) + " " + dateToStr);
            tvDateinfo.setBackgroundColor(Color.GREEN);
            tvDateinfo.setTextColor(Color.BLACK);
        } else {
            // With the filter off, the line shows the all-transactions label, and dateFrom and
            // dateTo pass to showList exactly as db returned them.
            tvDateinfo.setText(getString(R.string.text_reportPeriodAllTransactions));
            tvDateinfo.setBackgroundColor(Color.GREEN);
            tvDateinfo.setTextColor(Color.BLACK);
        }
        // initialize budgets button with selected budget
        int budgetId = db.getSelectedBudget();
        // The generic budget label stays if getBudget returns no row. If it returns several rows,
        // the name in the last one wins.
        String initText = getString(R.string.text_reportBudget);
        try {
            myCursor = db.getBudget(budgetId);
            if (myCursor.moveToFirst()) {
                do {
                    initText = myCursor.getString(1);
                } while (myCursor.moveToNext());
            }
        } finally {
            if (myCursor != null) {
                myCursor.close();
            }
        }
        button.setText(initText);
        showList(dateFrom, dateTo);
    }

    private void showList(@NonNull String dateFromFinal, @NonNull String dateToFinal) {
        ListView listView = (ListView) findViewById(R.id.listview_report1); // initialize listview
        populateList(dateFromFinal, dateToFinal); // make list to be displayed in the listview
        // A new adapter is created on every refresh, so the ListView always shows the list just
        // built.
        ListViewMainAdapter adapter = new ListViewMainAdapter(this, list);
        listView.setAdapter(adapter); // display listview
    }

    private void populateList(String dateFrom, String dateTo) {
    
        // The pattern 0.00 gives two decimals and no grouping: 1234.5 becomes 1234.50 and -3
        // becomes -3.00.
        DecimalFormat df = new DecimalFormat("0.00");
    
        list = new ArrayList<>();
        int budgetId = db.getSelectedBudget();
        int currencyId = db.getBudgetCurrency(budgetId);
        String currency = db.getCurrencyIso(currencyId); // gets default currency of this budget
        // Currency.getInstance throws IllegalArgumentException for a code that is not in ISO 4217.
        // The symbol shown follows the default locale.
        Currency c = Currency.getInstance(currency); // finds Currency by ISO 4217 code
        currency = c.getSymbol(); // gets currency symbol
    
        // gets budget size
        double budgetSize;
        Cursor myCursor = null;
        try {
            myCursor = db.getBudgetSize(budgetId);
            // The starting amount is read from the budget_size column, and the cursor is closed in
            // finally even if that read throws.
            budgetSize = myCursor.getDouble(myCursor.getColumnIndex("budget_size"));
        } finally {
            if (myCursor != null) {
                myCursor.close();
            }
        }
    
        // gets incomes, expenses and balance
        double incVal = db.getIncomeSize(budgetId, dateFrom, dateTo, 0, false); // false > it depends on dates
        String incValStr = df.format(incVal);
        double expVal = db.getExpenseSize(budgetId, dateFrom, dateTo, 0, false); // false > it depends on dates
        String expValStr = df.format(expVal);
        // The period balance is incomes minus expenses within the range: 250 in and 400 out gives
        // -150.00.
        double balance = incVal - expVal;
        String balanceStr = df.format(balance); // gets balance for date frame
        // The total balance ignores dates: starting amount plus all incomes minus all expenses. A
        // size of 100 with 50 in and 30 out gives 120.00.
        double incValAll = db.getIncomeSize(budgetId, null, null, 0, true); // dates immaterial
        double expValAll = db.getExpenseSize(budgetId, null, null, 0, true); // dates immaterial
        double totalBalance = (budgetSize + incValAll) - expValAll; // gets total balance for budget
        String totalBalanceStr = df.format(totalBalance);
    
        // makes rows for the list view
        HashMap<String, String> map = new HashMap<>();
        map.put("First", this.getResources().getString(R.string.text_incomes) + " ");
        map.put("Second", " " + incValStr + " " + currency);
        list.add(map);
        map = new HashMap<>();
        map.put("First", this.getResources().getString(R.string.text_expenses) + " ");
        map.put("Second", " " + expValStr + " " + currency);
        list.add(map);
        map = new HashMap<>();
        map.put("First", this.getResources().getString(R.string.text_balance) + " ");
        map.put("Second", " " + balanceStr + " " + currency);
        list.add(map);
        map = new HashMap<>();
        map.put("First", "");
        map.put("Second", "");
        list.add(map);
        map = new HashMap<>();
        map.put("First", this.getResources().getString(R.string.text_total_balance) + " ");
        map.put("Second", " " + totalBalanceStr + " " + currency);
        list.add(map);
    }
    
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
    
        // Each target sets the app flag before starting so the new screen's onStart skips the PIN.
        // The balance item starts a new ReportActivity.
        if (id == R.id.action_dashboard) {
            isLogged.setAppStatus(true);
            Intent intentLog = new Intent(ReportActivity.this, MainActivity.class);
            startActivity(intentLog);
        } else if (id == R.id.nav_records) {
            isLogged.setAppStatus(true);
            Intent intentLog = new Intent(ReportActivity.this, LogActivity.class);
            startActivity(intentLog);
        } else if (id == R.id.nav_balance) {
            isLogged.setAppStatus(true);
            Intent intentReport = new Intent(ReportActivity.this, ReportActivity.class);
            startActivity(intentReport);
        } else if (id == R.id.nav_charts) {
            isLogged.setAppStatus(true);
            Intent intentCharts = new Intent(ReportActivity.this, ChartActivity.class);
            startActivity(intentCharts);
        } else if (id == R.id.nav_charts_balance) {
            isLogged.setAppStatus(true);
            Intent intentCharts = new Intent(ReportActivity.this, ChartBalanceActivity.class);
            startActivity(intentCharts);
        } else if (id == R.id.nav_analysis) {
            isLogged.setAppStatus(true);
            Intent intentCharts = new Intent(ReportActivity.this, AnalysisActivity.class);
            startActivity(intentCharts);
        } else if (id == R.id.action_settings) {
            isLogged.setAppStatus(true);
            Intent intentSettings = new Intent(ReportActivity.this, PrefsActivity.class);
            startActivity(intentSettings);
        }
    
        // The drawer closes for every item, including one that matches no branch, and returning
        // true marks the selection as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // A lock set to true with the app flag false means the app was left and entered again, so
        // the PIN check runs. An in-app move sets the flag beforehand.
        if (isLogged.getLockStatus() && !isLogged.getAppStatus()) {
            requestPinCode();
        } // verify PIN code
    }
    
    @Override
    public void onStop() {
        super.onStop();
        
        // set lock status to true
        isLogged.setLockStatus(true);
        isLogged.setAppStatus(false);
        
        db.close();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume so that it shows the report title.
        getSupportActionBar().setTitle(R.string.text_report);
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
        isLogged.setAppStatus(true);
        Intent intentMain = new Intent(ReportActivity.this, MainActivity.class);
        startActivity(intentMain);
    }
    
    public void requestPinCode() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (prefs.getBoolean("switch_pincode", false)) {
            // If the switch is on but the stored password is empty, both PIN preferences are
            // turned off with a synchronous commit instead of opening PinCodeActivity.
            if (db.getPasswordValue().equals("")) {
                final SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("switch_pincode", false);
                edit.putBoolean("passOnPref", false);
                edit.commit();
            } else {
                Intent pinCodeIntent = new Intent(ReportActivity.this, PinCodeActivity.class);
                pinCodeIntent.putExtra("calling_activity", 2);
                startActivity(pinCodeIntent);
            }
        }
    }
}
