/*
 * Main screen of a budgeting app: it shows the current month's income, expense and balance totals,
 * an overall capital figure and a list of top records for either one budget or all budgets
 * together. onCreate opens the DBAdapter, seeds a first budget when checkBudgetDB returns 1, and
 * repairs the stored default and selected budget IDs before showDefaultView fills the budget
 * spinner. Every spinner change calls showMainView, which rebuilds the shared list and listRecords
 * fields through populateStats and populateTopRecords and then attaches fresh adapters. Floating
 * buttons, the drawer and the options menu launch other activities, and the lifecycle methods
 * reopen or close the database and decide when to ask for a PIN.
 */
package lt.cyriza.manopiniginelt;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.navigation.NavigationView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;

/**
 * Activity that also serves as the navigation drawer's item listener; budget ID 0 stands for "all
 * budgets" in showMainView, populateStats and the spinner.
 */
public class MainActivity extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener {
    static final String TAG = "MainActivity";

    /**
     * Items for Budget Spinner
     */
    ArrayList<SpinnerHandler> budgetsList = new ArrayList<>();

    /**
     * Summary rows for listview_main1, each a map with "First" (label) and "Second" (amount plus
     * currency symbol); populateStats replaces it on every call.
     */
    private ArrayList<HashMap<String, String>> list;
    /**
     * Top record rows for listview_log, rebuilt by populateTopRecords; the item click listener
     * reads this field at click time, so it always sees the list from the latest showMainView
     * call.
     */
    private ArrayList<HashMap<String, String>> listRecords;

    /**
     * Application object that holds the lock and app-status flags plus the date pattern and
     * orientation setup; it is assigned at the start of onCreate, so no other method may run
     * before that.
     */
    isLoggedApplication isLogged;
    /**
     * Database helper created with this activity as its context; it is opened in onCreate and
     * onRestart and closed in onStop and onDestroy, so queries are only valid between those calls.
     */
    DBAdapter db = new DBAdapter(this);

    /**
     * List item values
     */
    int rID, rowValue, rType;

    /**
     * Status for transactions in current month
     */
    boolean transactionsFlag;

    /**
     * Floating buttons
     */
    private FloatingActionButton fab1, fab2, fab3;

    /**
     * Handler created on the UI thread, used to post the delayed showing of the floating menu
     * button.
     */
    private final Handler mUiHandler = new Handler();

    // Skips the first spinner selection event fired on setup
    private int mCounterForSpinner = 0;

    /**
     * Order matters here: orientation is set before the layout is inflated, the database is opened
     * before any budget query, and the default and selected budget IDs are repaired before
     * showDefaultView reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast assumes the manifest declares isLoggedApplication as the application class; any
        // other class would throw ClassCastException here.
        isLogged = (isLoggedApplication) this.getApplication();
        // Set the Activity status
        isLogged.initializeOrientation(this);
        // Inflate layout (must be done after setting status).
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        /**
         * Floating Menu
         */

        initFloatMenu();

        // Drawer
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle links the drawer to the toolbar's hamburger icon, and syncState draws the
        // icon to match the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Open database
        db.open();

        /**
         * Check if budgets and categories exist
         */
        if (db.checkBudgetDB() == 1) {
            // When checkBudgetDB returns 1, createBudget inserts a standard budget with its
            // expense and income categories and makes it the default and selected budget.
            createBudget();
        }

        /**
         * Make sure the default and the selected budget exist,
         * otherwise use the first budget
         */
        if (!db.checkBudgetID(db.getDefaultBudget())) {
            // If the stored default budget ID no longer exists, the first budget row (index 0)
            // becomes the default so the spinner and totals always point at a real budget.
            db.setDefaultBudget(db.getBudgetIdAt(0));
        }
        if (!db.checkBudgetID(db.getSelectedBudget())) {
            db.setSelectedBudget(db.getBudgetIdAt(0));
        }
        // Runs only after the database is open and the budget IDs are valid, because it reads the
        // default budget and queries totals straight away.
        showDefaultView();
    }

    // click listener to buttons on main screen
    private final View.OnClickListener clickListener = view -> {
        // Shared by all three floating buttons; the view ID picks the target screen, and any other
        // ID does nothing.
        switch (view.getId()) {
            case R.id.fab1:
                onClickExpenses();
                break;

            case R.id.fab2:
                onClickIncomes();
                break;

            case R.id.fab3:
                onClickTransfer();
                break;
        }
    };

    /**
     * The menu button is hidden without animation, then shown with animation 400 ms later on the
     * UI thread; tapping the button toggles the menu open or closed, and a touch outside closes
     * it.
     */
    private void initFloatMenu() {

        FloatingActionMenu menu1 = findViewById(R.id.menu1);

        menu1.setOnMenuButtonClickListener(view -> menu1.toggle(true));

        menu1.hideMenuButton(false);

        int delay = 400;
        mUiHandler.postDelayed(() -> menu1.showMenuButton(true), delay);

        menu1.setClosedOnTouchOutside(true);

        fab1 = findViewById(R.id.fab1);
        fab2 = findViewById(R.id.fab2);
        fab3 = findViewById(R.id.fab3);

        /**
         * Set click listeners for Floating buttons
         */
        fab1.setOnClickListener(clickListener);
        fab2.setOnClickListener(clickListener);
        fab3.setOnClickListener(clickListener);
    }

    /**
     * Click on Incomes button in Main Activity
     */
    public void onClickIncomes() {
        // The app-status flag is set to true before leaving this screen; onStart checks this flag
        // together with the lock status to decide whether to ask for the PIN.
        isLogged.setAppStatus(true);
        Intent i4Screen = new Intent(MainActivity.this,
                IncomeActivity.class);
        startActivity(i4Screen);
    }

    /**
     * Click on Expenses button in Main Activity
     */
    public void onClickExpenses() {
        isLogged.setAppStatus(true);
        Intent i2Screen = new Intent(MainActivity.this,
                ExpenseActivity.class);
        startActivity(i2Screen);
    }

    /**
     * Click on Transfer button in Main Activity
     */
    public void onClickTransfer() {
        isLogged.setAppStatus(true);
        Intent i5Screen = new Intent(MainActivity.this, TransferActivity.class);
        startActivity(i5Screen);
    }

    /*------------------------------------------------------------------------*/

    /**
     * Show the default budget and fill the budget spinner
     */
    public void showDefaultView() {
        /**
         * Set Budget Spinner with data
         */
        int defaultBudget = db.getDefaultBudget();
        // The counter reaches 1 here, before the spinner listener is attached, so selection events
        // reach the else branch of onItemSelected rather than being counted.
        mCounterForSpinner++;
        showMainView(defaultBudget); // Show all Default budget records
                                                        // in the main window

        int defaultPosition = 0;
        // Stays 0 when the cursor is null or empty, and then no position can equal it; for two or
        // more budgets it equals the index of the "All" entry, which is appended after them.
        int budgetCount = 0;
        Cursor cSpinner = null;
        try {
            cSpinner = db.getAllBudgets();
            // Each spinner item pairs the budget ID (column 0) with its name and the ISO code of
            // its currency (column 3), for example "Home (EUR)".
            if (cSpinner != null && cSpinner.getCount() > 0) {
                budgetCount = cSpinner.getCount();

                int spinnerCount = 0;
                if (cSpinner.moveToFirst()) {
                    do {
                        budgetsList.add(new SpinnerHandler(
                                cSpinner.getInt(0),
                                cSpinner.getString(1)
                                        + " ("
                                        + db.getCurrencyIso(cSpinner
                                        .getInt(3)) + ")"));
                        /**
                         * Set selected value in Spinner Report Be aware:
                         * Spinner start position is 0
                         */
                        if (defaultBudget == cSpinner.getInt(0)) {
                            // Spinner positions follow cursor order from 0, so if the default
                            // budget is the third row, defaultPosition becomes 2.
                            defaultPosition = spinnerCount;
                        }
                        spinnerCount++;
                    } while (cSpinner.moveToNext());
                }

                /**
                 * Add option with ALL budgets if more than one budget exist
                 */
                if (spinnerCount > 1) {
                    // With 3 budgets the list holds indexes 0 to 2, and this "All" entry lands at
                    // index 3, which equals budgetCount; its ID 0 means all budgets, and it
                    // carries the default currency's ISO code.
                    budgetsList.add(new SpinnerHandler(
                            0,
                            getResources().getString(
                                    R.string.textAllAccounts)
                                    + " ("
                                    + db.getCurrencyIso(db
                                    .getDefaultCurrency()) + ")"));
                }
            } // Cursor end
        } catch (Exception e) {
            Log.e(TAG, "Cursor operation - spinner init values", e);
        } finally {
            if (cSpinner != null) {
                cSpinner.close();
            }
        }
        // Copied into a final local so the anonymous listener can capture it.
        final int budgetCountFinal = budgetCount;

        /**
         * Set the list in spinner
         */
        Spinner accountSpinner = (Spinner) findViewById(R.id.spinnerMain);
        // ArrayAdapter shows each item through SpinnerHandler.toString(); the same budgetsList
        // instance backs the adapter.
        ArrayAdapter<SpinnerHandler> adapterAccounts = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, budgetsList);
        adapterAccounts
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Assign adapter to Spinner
        accountSpinner.setAdapter(adapterAccounts);
        // Set selected item to default budget
        accountSpinner.setSelection(defaultPosition, false);

        /**
         * Assign Listener to Spinner
         */
        accountSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // The "All" entry is told apart by position, not by its ID: a position equal
                    // to budgetCountFinal selects budget 0 without changing the stored default,
                    // while any other position saves the chosen budget as the new default.
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int posMenu, long arg3) {
                        // Only takes this branch while the counter is below 1; it then raises the
                        // counter and ignores that event.
                        if (mCounterForSpinner < 1) {
                            mCounterForSpinner++;
                        } else {
                            int selectedBudget;
                            // If list shows All budgets - use 0
                            // which means that using all budgets
                            if (posMenu != budgetCountFinal) {
                                SpinnerHandler value = (SpinnerHandler) accountSpinner
                                        .getSelectedItem();
                                selectedBudget = value.getId();
                                // Only a single budget is saved as the default, so the next start
                                // of the screen opens on it; choosing "All" is never stored.
                                db.setDefaultBudget(selectedBudget);
                            } else {
                                // 0 makes showMainView sum across every budget and list top
                                // records for all budgets.
                                selectedBudget = 0;
                            }
                            /**
                             * Show all records in the main window
                             * which are in selected budget
                             */
                            showMainView(selectedBudget);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }

                });

        }

    /*------------------------------------------------------------------------*/


    /**
     * @param Budget the summary report for which to represent
     */
    private void showMainView(int Budget) {

        // Both are NonScrollListView instances; lv1 shows the three monthly summary rows and lv2
        // shows the top records.
        NonScrollListView lv1 = findViewById(R.id.listview_main1);
        NonScrollListView lv2 = findViewById(R.id.listview_log);

        /**
         * populate data to show in report list
         */
        populateStats(Budget);

        /**
         * populate data to show in records list
         */
        populateTopRecords(Budget);

        /**
         * populate summary report
         */
        ListViewMainAdapter adapter = new ListViewMainAdapter(this, list);
        /**
         * populate top records
         */
        if (Budget == 0) {
            // Records across all budgets use ListViewTopRecordsAdapter and records of a single
            // budget use ListViewAdapter; both read the listRecords that populateTopRecords has
            // just rebuilt, so that call must come first.
            ListViewTopRecordsAdapter adapter2 = new ListViewTopRecordsAdapter(
                    this, listRecords);
            lv2.setAdapter(adapter2);
        } else {
            ListViewAdapter adapter2 = new ListViewAdapter(
                    this, listRecords);
            lv2.setAdapter(adapter2);
        }
        /**
         * populate summary report
         */
        lv1.setAdapter(adapter);


        /**
         * Top Records
         */

        lv2.setClickable(true);
        // Set a listener on the whole list to edit the selected record.
        lv2
                .setOnItemClickListener((parent, view, which_item, id) -> {
                    // Editing at the moment
                    rowValue = which_item;
                    /* Get selected row data to determine the record */
                    HashMap<String, String> o = listRecords
                            .get(which_item);
                    // recordID and recordType are stored as strings by populateTopRecords and are
                    // parsed back to ints here; a missing or non-numeric value would throw
                    // NumberFormatException.
                    String rIDTemp = o.get("recordID");
                    String rTypeTemp = o.get("recordType");
                    rID = Integer.parseInt(rIDTemp);
                    rType = Integer.parseInt(rTypeTemp);

                    /**
                     * Calling (transferring) to the edit area
                     */
                    editListItem(rID, rType);

                });

    }

    /**
     * Add report data.
     *
     * @param budget the summary report for which to represent
     */
    private void populateStats(int budget) {
        // The "includeTransactions" preference (default false) decides whether transfers count in
        // the current month's sums; it is read again on every refresh, so changes made in settings
        // apply on the next redraw.
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(this.getBaseContext());

        transactionsFlag = sp.getBoolean("includeTransactions", false);

        double sumTotalDB = 0;
        double sumIncomesDB = 0;
        double sumExpensesDB = 0;
        double sumAllIncomesDB = 0;
        double sumAllExpensesDB = 0;
        Cursor c = null;
        // DecimalFormat with "0.00" always shows two decimals and rounds half-even by default, so
        // 12.345 becomes "12.34" and 12.355 becomes "12.36"; the decimal separator follows the
        // default locale.
        DecimalFormat myFormatter = new DecimalFormat("0.00");
        // The month window runs from day 01 to day 31 of the current month, built by
        // currentMonthDate as yyyy-MM-dd strings.
        String dateFrom = currentMonthDate(1);
        String dateTo = currentMonthDate(31);
        int budgetIndex = 0;

        /**
         * Values for spinner if user set ALL accounts (budget_id=0)
         */
        int[] budgetsID;
        double loopRate;
        // Budget 0 means all budgets: each budget's amounts are divided by its rate from
        // getBudgetRate and rounded to cents before being added, so the totals are shown in the
        // default currency's symbol.
        if (budget == 0) {
            try {
                c = db.getAllBudgets();
                // The array is sized from the row count, so budgetIndex never goes past its length
                // while the cursor is walked.
                budgetsID = new int[c.getCount()];
                if (c.moveToFirst()) {
                    do {
                        budgetsID[budgetIndex] = c.getInt(0);
                        // A rate of 0 would make each division return Infinity or NaN, which would
                        // then pass into every sum.
                        loopRate = db.getBudgetRate(budgetsID[budgetIndex]);
                        /*
                         * Round to 2 decimals: 7.5567 * 100 -> 755.67 -> 756
                         * -> 756/100 -> 7.56
                         */
                        // Calculate sum of All budget Incomes with the help is
                        // actual rate
                        sumIncomesDB = sumIncomesDB
                                + (Math.round((db.getIncomeSize(
                                budgetsID[budgetIndex], dateFrom, dateTo,
                                0,transactionsFlag) / loopRate) * 100)) / 100.00;
                        // Calculate sum of All budget Expenses with the help is
                        // actual rate
                        sumExpensesDB = sumExpensesDB
                                + (Math.round((db.getExpenseSize(
                                budgetsID[budgetIndex], dateFrom, dateTo,
                                0,transactionsFlag) / loopRate) * 100)) / 100.00;
                        /**
                         * All-time values with transactions included.
                         * Transactions don't change the overall capital size.
                         */
                        sumAllIncomesDB = sumAllIncomesDB
                                + (Math.round((db.getIncomeSize(
                                budgetsID[budgetIndex], null, null, 0, true) / loopRate) * 100)) / 100.00;
                        // Example for one budget with rate 3.4528 and all-time expenses of 100:
                        // 100 / 3.4528 ≈ 28.962, times 100 ≈ 2896.2, rounded to 2896, divided by
                        // 100 gives 28.96 added to the sum.
                        sumAllExpensesDB = sumAllExpensesDB
                                + (Math.round((db.getExpenseSize(
                                budgetsID[budgetIndex], null, null, 0,true) / loopRate) * 100)) / 100.00;
                        /**
                         * Get budget size Summary
                         */
                        Cursor cSize = null;
                        // A separate cursor is used so the outer budgets cursor c stays open and
                        // positioned for the loop; the finally block closes each size cursor even
                        // if reading it throws.
                        try {
                            cSize = db.getBudgetSize(budgetsID[budgetIndex]);
                            int colBudgetSize = cSize.getColumnIndex("budget_size");
                            // The value is read without moving the cursor first, so it depends on
                            // getBudgetSize returning a cursor that is already on its row.
                            sumTotalDB = sumTotalDB
                                    + (Math.round((cSize.getDouble(colBudgetSize) / loopRate) * 100)) / 100.00;
                        } finally {
                            if (cSize != null) {
                                cSize.close();
                            }
                        }
                        // Kept in step with the cursor so each budget ID lands in its own slot.
                        budgetIndex++;
                    } while (c.moveToNext());
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // Get the default budget currency symbol
            budget = db.getDefaultCurrency();
        } else {
            // Get current month incomes and expenses of the selected budget
            sumIncomesDB = db.getIncomeSize(budget, dateFrom, dateTo, 0,transactionsFlag);
            // For a single budget the raw amounts are used with no rate division or rounding,
            // since they are already in that budget's own currency.
            sumExpensesDB = db.getExpenseSize(budget, dateFrom, dateTo, 0,transactionsFlag);
            sumAllIncomesDB = db.getIncomeSize(budget, null, null, 0, true);
            sumAllExpensesDB = db.getExpenseSize(budget, null, null, 0, true);
            /**
             * Get budget size Summary
             */
            try {
                // Reuses c, which is still null in this branch, so the finally block closes only
                // this size cursor.
                c = db.getBudgetSize(budget);
                int colBudgetSize = c.getColumnIndex("budget_size");
                sumTotalDB = c.getDouble(colBudgetSize);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // From here on the parameter holds a currency ID, not a budget ID, and it is only used
            // to look up the currency symbol below.
            budget = db.getBudgetCurrency(budget);
        }
        // Monthly balance is the month's incomes minus its expenses; capital is the budget size
        // plus all-time incomes minus all-time expenses, for example 500 + 1200 - 800 gives
        // "900.00".
        TextView textTotalBudget = (TextView) findViewById(R.id.textTotalBudget);
        /**
         * Calculate Totals
         */
        String budgetTotal = myFormatter.format(sumIncomesDB - sumExpensesDB);
        String capitalTotal = myFormatter.format(sumTotalDB + sumAllIncomesDB
                - sumAllExpensesDB);
        String incomesTotal = myFormatter.format(sumIncomesDB);
        String expensesTotal = myFormatter.format(sumExpensesDB);

        // Currency.getInstance throws IllegalArgumentException when the stored ISO code is not a
        // known currency, which would stop the whole screen from drawing.
        Currency currency = Currency.getInstance(db
                .getCurrencyIso(budget));
        /**
         * Format top text in Main Window
         */
        list = new ArrayList<>();

        /**
         * Format Incomes
         */
        HashMap<String, String> map1 = new HashMap<>();
        // The keys "First" and "Second" must match those that ListViewMainAdapter reads; the three
        // rows are added in the order income, expense, balance.
        map1.put("First", getResources().getString(R.string.text_monthly_income) + " ");
        map1.put("Second", " " + incomesTotal + " "
                + currency.getSymbol());
        list.add(map1);
        /**
         * Format Expenses
         */
        HashMap<String, String> map2 = new HashMap<>();
        map2.put("First", getResources().getString(R.string.text_monthly_expense) + " ");
        map2.put("Second", " " + expensesTotal + " " + currency.getSymbol());
        list.add(map2);

        /**
         * Format budget
         */
        HashMap<String, String> map3 = new HashMap<>();
        map3.put("First", getResources().getString(R.string.text_monthly_budget) + " ");
        map3.put("Second", " " + budgetTotal + " " + currency.getSymbol());
        list.add(map3);

        // The capital figure is shown in the header TextView rather than in the summary list.
        textTotalBudget.setText(capitalTotal + " " + currency.getSymbol());
        // The sign is detected from the formatted text, so "-12.50" turns the text red and "0.00"
        // or any positive value turns it green.
        boolean negTotal = capitalTotal.indexOf("-") > -1;
        if (negTotal) {
            textTotalBudget.setTextColor(Color.RED);
        } else {
            textTotalBudget.setTextColor(Color.parseColor("#009900"));
        }

    }

    /**
     * Add top record data to list.
     *
     * @param budget the summary report for which to represent
     */
    private void populateTopRecords(int budget) {
        // Cursor columns used below: 0 record ID, 1 amount, 2 first display text, 3 date, 4
        // category ID, 5 time, 6 record type, 7 other budget of a transfer, 8 budget of the
        // record.
        Cursor c = null;
        String recordAmountTemp;
        String recordCategoryTemp = "";
        String budgetToTemp;
        String recordTypeTemp;
        DecimalFormat myFormatter = new DecimalFormat("0.00");
        // A new list is created rather than cleared, so adapters built earlier keep their old rows
        // until showMainView sets new adapters.
        listRecords = new ArrayList<>();

        /**
         * Rebuild date and time formats to correspond with database format
         * (needed for our date format converter)
         */
        SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Dates come from the database as yyyy-MM-dd and are shown in the pattern
        // isLogged.getSystemDatePattern() returns.
        SimpleDateFormat sdf = new SimpleDateFormat(isLogged.getSystemDatePattern());

        /**
         * Get data from DB
         */
        try {
            // getTopRecords receives 0 for all budgets or a single budget ID, the same value
            // showMainView got.
            c = db.getTopRecords(budget);

            /**
             * Populate the list
             */
            if (c.moveToFirst()) {
                do {
                    // The type is kept as text for the "recordType" key and read as an int for the
                    // switch; both come from the same column.
                    recordTypeTemp = c.getString(6);
                    recordAmountTemp = myFormatter.format(c.getDouble(1));

                    // Type 1 income shows its category name, type 2 expense shows "parent > child"
                    // category names, types 3 and 4 show a transfer label with the other budget's
                    // name, and any other type shows an empty category.
                    switch (c.getInt(6)) {
                        case 1:
                            // Incomes
                            recordCategoryTemp = db.getCategoryName(c.getInt(4));
                            break;
                        case 2:
                            // Expenses
                            int parentCategoryID = db.getCategoryParentID(c.getInt(4));
                            // The parent category ID is looked up for the expense's category in
                            // column 4, so a subcategory appears as, for example, "Food >
                            // Groceries".
                            recordCategoryTemp = db.getCategoryName(parentCategoryID) + " > "
                                    + db.getCategoryName(c.getInt(4));
                            break;
                        case 3:
                            // Transfer from
                            budgetToTemp = (db.getBudgetName(c.getInt(7)));
                            if (budgetToTemp == "" || budgetToTemp.isEmpty()) {
                                budgetToTemp = getResources().getString(R.string.text_budgetNonExistingName);
                            }
                            recordCategoryTemp = getResources().getString(R.string.text_transferFrom) + " " + budgetToTemp;
                            break;
                        case 4:
                            // Transfer to
                            budgetToTemp = (db.getBudgetName(c.getInt(7)));
                            if (budgetToTemp == "" || budgetToTemp.isEmpty()) {
                                budgetToTemp = getResources().getString(R.string.text_budgetNonExistingName);
                            }
                            recordCategoryTemp = getResources().getString(R.string.text_transferTo) + " " + budgetToTemp;
                            break;
                        // An empty string keeps a row with an unknown type from showing the
                        // previous row's category text.
                        default:
                            recordCategoryTemp = "";
                            break;

                    }

                    // recordDate is replaced below by its display form, while recordTimestamp
                    // keeps the raw database date and time.
                    String recordDate = c.getString(3); // DB date format
                    String recordTime = c.getString(5);
                    String recordTimestamp = c.getString(3) + " "
                            + c.getString(5); // DB timestamp format

                    /**
                     * Format record date
                     */
                    // Parse
                    Date d = null;
                    // When parsing fails the stack trace is printed and d stays null before it is
                    // formatted.
                    try {
                        d = dbDateFormat.parse(recordDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Output
                    recordDate = sdf.format(d);

                    // Column 8 names the budget that owns the record; its currency and name give
                    // the row's symbol and "Fifth" text, which matters when all budgets are listed
                    // together.
                    String strID = c.getString(0);
                    int currencyID = db.getBudgetCurrency(c.getInt(8));
                    String rBudgetName = db.getBudgetName(c.getInt(8));

                    Currency currency = Currency.getInstance(db
                            .getCurrencyIso(currencyID));
                    // Display keys "First" to "Fifth" feed the list adapters; "recordID" and
                    // "recordType" are what the item click listener parses to open the edit
                    // screen.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("First", c.getString(2));
                    map.put("Second", recordCategoryTemp);
                    map.put("Third", recordAmountTemp + " "
                            + currency.getSymbol());
                    map.put("Fourth", recordDate + " " + recordTime);
                    map.put("Fifth", rBudgetName);
                    map.put("recordID", strID);
                    map.put("recordType", recordTypeTemp);
                    map.put("recordTimestamp", recordTimestamp);
                    listRecords.add(map);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /*------------------------------------------------------------------------*/

    /**
     * Open the edit screen for the selected record
     */
    private void editListItem(int rID, int rType) {

        // Each known type sets the app-status flag and starts its edit screen with request code 1
        // and "calling_activity" set to "main"; any other type opens nothing.
        Intent eActivity;

        switch (rType) {
            case 1:
                /**
                 * Incomes
                 */
                isLogged.setAppStatus(true);
                eActivity = new Intent(MainActivity.this,
                        EditIncomeActivity.class);
                eActivity.putExtra("income_id", rID); // Log selected record
                eActivity.putExtra("calling_activity", "main");
                // Income edits pass the record ID under "income_id".
                startActivityForResult(eActivity, 1);
                break;
            case 2:
                /**
                 * Expense
                 */
                isLogged.setAppStatus(true);
                eActivity = new Intent(MainActivity.this,
                        EditExpenseActivity.class);
                eActivity.putExtra("expense_id", rID); // Log selected record
                eActivity.putExtra("calling_activity", "main");
                startActivityForResult(eActivity, 1);
                break;
            case 3:
                /**
                 * Transfer from
                 */
                isLogged.setAppStatus(true);
                eActivity = new Intent(MainActivity.this,
                        EditTransferActivity.class);
                eActivity.putExtra("transfer_id", rID); // Log selected record
                eActivity.putExtra("calling_activity", "main");
                startActivityForResult(eActivity, 1);
                break;
            // Both transfer directions open the same EditTransferActivity with "transfer_id", so
            // either side of a transfer edits the same kind of record.
            case 4:
                /**
                 * Transfer to
                 */
                isLogged.setAppStatus(true);
                eActivity = new Intent(MainActivity.this,
                        EditTransferActivity.class);
                eActivity.putExtra("transfer_id", rID); // Log selected record
                eActivity.putExtra("calling_activity", "main");
                startActivityForResult(eActivity, 1);
                break;
        }

    }

    /*------------------------------------------------------------------------*/

    /**
     * Determine the requested period (from and to date)
     */

    private String currentMonthDate(int mDayFlag) {
        // Uses the device's current date and default time zone, so the window follows the phone's
        // clock.
        final Calendar cal = Calendar.getInstance();
        int mYear = cal.get(Calendar.YEAR);
        int mMonth = cal.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so adding 1 turns index 2 into month 3, which the next
        // check pads to "03".
        mMonth = mMonth + 1;
        StringBuilder dateFormatter = new StringBuilder();

        dateFormatter.append(mYear).append("-");

        // Only one of these two checks can match, so the month always takes exactly two digits.
        if (mMonth < 10) {
            dateFormatter.append("0" + mMonth);
        }
        if (mMonth > 9) {
            dateFormatter.append(mMonth);
        }
        dateFormatter.append("-");

        // Flag 1 gives day "01" and flag 31 gives day "31"; day 31 is used for every month, and
        // any other flag leaves the string ending in "-".
        if (mDayFlag == 1) {
            dateFormatter.append("01");
        }

        if (mDayFlag == 31) {
            dateFormatter.append("31");
        }

        return dateFormatter.toString();
    }

    /*------------------------------------------------------------------------*/

    /**
     * ****************************************************************************************
     * BUDGETS and CATEGORIES
     */

    /**
     * Prepopulate Budget with Categories
     */
    public void createBudget() {
        // Seeds the first budget: expense groups come from initGroups, their children from
        // initExCat1 to initExCat9 by group index, and income categories from initIncCat.
        Resources res = getResources();
        String[] values = res.getStringArray(R.array.initGroups);
        String[] childValues;
        final String icon = getString(R.string.txt_icon_default_value);
        int valuesLength = values.length;
        // The new budget takes the default currency.
        int budgetCurrency = db.getDefaultCurrency();

        // The returned row ID is used as the budget ID for every category inserted below.
        long budgetID = db.insertBudget(
                getString(R.string.text_budgetStandardName), "0", budgetCurrency, "1");

        /**
         * Set created budget as default and selected
         */
        db.setDefaultBudget(budgetID);
        // Makes the new budget both the default and the selected one so that the checks right
        // after this call in onCreate find a valid ID.
        db.setSelectedBudget(budgetID);
        // Selected type 1 is stored along with the budget; its meaning is set by DBAdapter.
        db.setSelectedType(1);

        /**
         * Prepopulate Expenses
         */
        for (int i = 0; i < valuesLength; ++i) {
            // Expense groups are inserted with type 2, parent 0 and their array index as the
            // order; the returned ID becomes the parent of their subcategories.
            long groupID = db.insertCategory(values[i], budgetID, 2, 0, i, icon);

            // Populate sub categories
            switch (i) {
                case 0:
                    childValues = res.getStringArray(R.array.initExCat1);
                    break;
                case 1:
                    childValues = res.getStringArray(R.array.initExCat2);
                    break;
                case 2:
                    childValues = res.getStringArray(R.array.initExCat3);
                    break;
                case 3:
                    childValues = res.getStringArray(R.array.initExCat4);
                    break;
                case 4:
                    childValues = res.getStringArray(R.array.initExCat5);
                    break;
                case 5:
                    childValues = res.getStringArray(R.array.initExCat6);
                    break;
                case 6:
                    childValues = res.getStringArray(R.array.initExCat7);
                    break;
                case 7:
                    childValues = res.getStringArray(R.array.initExCat8);
                    break;
                case 8:
                    childValues = res.getStringArray(R.array.initExCat9);
                    break;
                default:
                    childValues = new String[]{};
                    break;
            }
            // Groups at index 9 or above fall to the default branch and get no subcategories.
            int childValuesLength = childValues.length;
            for (int j = 0; j < childValuesLength; ++j) {
                db.insertCategory(childValues[j], budgetID, 3, groupID, j, icon);
            }

        }

        /**
         * Prepopulate Incomes
         */
        values = res.getStringArray(R.array.initIncCat);
        // Income categories have type 1, parent 0 and their array index as order, and have no
        // subcategories.
        valuesLength = values.length;
        for (int j = 0; j < valuesLength; ++j) {
            db.insertCategory(values[j], budgetID, 1, 0, j, icon);
        }
    }





    /*------------------------------------------------------------------------*/

    @Override
    public void onBackPressed() {
        // Back first closes an open floating menu, then an open drawer, and only otherwise goes to
        // the home screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        FloatingActionMenu menu2 = (FloatingActionMenu) findViewById(R.id.menu1);

        if (menu2.isOpened()) {
            menu2.close(true);
            return;
        } else if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Sends a home intent instead of calling super, so this activity stays in the back
            // stack rather than finishing.
            Intent a = new Intent(Intent.ACTION_MAIN);
            a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            a.addCategory(Intent.CATEGORY_HOME);
            startActivity(a);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens settings and still passes the item to super, which returns its default result.
        if (id == R.id.action_settings) {
            isLogged.setAppStatus(true);
            Intent settingsActivity = new Intent(this,
                    PrefsActivity.class);
            startActivity(settingsActivity);
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each drawer entry sets the app-status flag and starts its screen; the drawer is closed
        // afterwards whichever item was chosen.
        if (id == R.id.nav_records) {
            isLogged.setAppStatus(true);
            Intent log = new Intent(this, LogActivity.class);
            startActivity(log);
        } else if (id == R.id.nav_balance) {
            isLogged.setAppStatus(true);
            Intent report = new Intent(this, ReportActivity.class);
            startActivity(report);

        } else if (id == R.id.nav_charts) {
            isLogged.setAppStatus(true);
            Intent report = new Intent(this, ChartActivity.class);
            startActivity(report);

        } else if (id == R.id.nav_charts_balance) {
            isLogged.setAppStatus(true);
            Intent report = new Intent(this, ChartBalanceActivity.class);
            startActivity(report);

        } else if (id == R.id.nav_analysis) {
            isLogged.setAppStatus(true);
            Intent report = new Intent(this, AnalysisActivity.class);
            startActivity(report);

        } else if (id == R.id.action_settings) {
            isLogged.setAppStatus(true);
            Intent settingsActivity = new Intent(this,
                    PrefsActivity.class);
            startActivity(settingsActivity);
        }

        // Returning true marks the item as selected in the navigation view.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * onStop sets the lock flag, and leaving through one of this screen's buttons sets the
     * app-status flag to true first; onStart asks for the PIN only when the lock flag is set and
     * the app-status flag is false.
     */
    @Override
    public void onStart() {
        super.onStart();

		/*
         * Request PIN code if it is lock status. If some intent already called,
		 * we don't need to call password again
		 */
        if (isLogged.getLockStatus() && !isLogged.getAppStatus()) {
            // Asks for the PIN only if the "switch_pincode" preference is on; see requestPinCode.
            requestPinCode();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is reset on each resume so it always shows the app name.
        getSupportActionBar().setTitle(R.string.app_name);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Every stop locks the app and clears the app-status flag, so the next onStart asks for
        // the PIN unless the app-status flag has been set to true again by then.
        isLogged.setLockStatus(true);
        isLogged.setAppStatus(false);
        // Closed on stop and reopened in onRestart, so the database is open whenever the activity
        // is visible.
        db.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        db.close();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Needed because onStop closed the database; without it, queries after returning to this
        // screen would run on a closed database.
        db.open();
    }

    /**
     * PinCode Request. New request for Pin Code from corresponding activity
     */
    private void requestPinCode() {
        // Reads the same default preferences file that the settings screen writes.
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        /*
         * Check if PIN used
		 */
        if (prefs.getBoolean("switch_pincode", false)) {
            // The stored password is trimmed before the check, so a value made only of spaces
            // counts as not set.
            String userPass = db.getPasswordValue();
            /*
             * Check if the password inserted, or user set not to remember
			 * password
			 */
            if (userPass.trim().equals("")) {
                // With PIN turned on but no password stored, both PIN preferences are switched off
                // and saved at once with commit, so no PIN screen opens.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("switch_pincode", false);
                editor.putBoolean("passOnPref", false);
                editor.commit();

            } else {
                // "calling_activity" 2 tells PinCodeActivity which screen asked for the PIN;
                // request code 1 is the same one used by the edit screens.
                Intent pinCodeScreen = new Intent(MainActivity.this,
                        PinCodeActivity.class);
                pinCodeScreen.putExtra("calling_activity", 2);
                startActivityForResult(pinCodeScreen, 1);
            }
        }
    }

    /*--------------------------------------------------------------------------------------------*/

}
