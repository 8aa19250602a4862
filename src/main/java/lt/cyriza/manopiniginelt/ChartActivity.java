/*
 * Shows a pie chart of income or expense per category for the budget, type and date period
 * currently selected in DBAdapter. onCreate opens the database and calls showChart. showChart
 * reads the selected budget, type and currency, gets the period from dateFunction, and sums
 * amounts per category. It then passes the arrays to a MyPieChartFragment through its arguments
 * Bundle. The bottom-menu handlers onClickBudgets, onClickTypes and onClickDates store a new
 * selection and call showChart(1), which swaps in a new fragment, while the lifecycle methods keep
 * the database open between onCreate or onRestart and onStop and use the application's lock and
 * app-status flags to decide when onStart asks for the PIN.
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
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;

/**
 * Also serves as the listener for the navigation drawer's item clicks.
 */
public class ChartActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    isLoggedApplication isLogged;
    DBAdapter db;
    MyPieChartFragment myPieChartFragment;

    /**
     * Copy of the includeTransactions preference, read again at the start of every showChart call.
     * It is passed as the last argument to the per-category size queries and also decides whether
     * a separate transfer slice is built.
     */
    boolean transactionsFlag;

    /**
     * Period bounds in yyyy-MM-dd form, set only through the two-argument constructor that
     * dateFunction uses to hand the pair back to showChart.
     */
    private String dateV1, dateV2;

    /**
     * Builds a plain holder for a date pair. The activity instance the system starts comes from
     * the no-argument constructor, so on that instance these fields stay null.
     */
    public ChartActivity(String dateV1, String dateV2) {
        this.dateV1 = dateV1;
        this.dateV2 = dateV2;
    }

    public ChartActivity() {
    }

    public String getdateV1() {
        return dateV1;
    }

    public String getdateV2() {
        return dateV2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Application subclass holds the orientation setup and the lock and app-status flags
        // that onStart, onStop and every navigation path below read or write.
        isLogged = (isLoggedApplication) getApplication();
        isLogged.initializeOrientation(this);

        setContentView(R.layout.activity_chart);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The adapter stays open while the screen is in use. onStop closes it and onRestart
        // reopens it, so showChart and every dialog handler rely on running between those points.
        db = new DBAdapter(this);
        db.open();

        // 0 tells showChart that chartContainer is still empty, so the fragment is added rather
        // than replaced.
        showChart(0);
    }

    /**
     * Rebuilds the chart from the current database selection. A callingMethod of 0 adds the
     * fragment and any other value replaces the one already in chartContainer. Only types 1
     * (income) and 2 (expense) fill the data keys; for any other type the Bundle carries just the
     * currency symbol.
     */
    private void showChart(int callingMethod) {
        Bundle dataForFragment = new Bundle();
        transactionsFlag = PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                .getBoolean("includeTransactions", false);

        int type = db.getSelectedType();

        int activeBudget = db.getSelectedBudget();
        String activeBudgetName = db.getBudgetName(activeBudget);

        int activeCurrencyId = db.getBudgetCurrency(activeBudget);
        String activeCurrencyName = db.getCurrencyIso(activeCurrencyId);
        // Currency.getInstance accepts only an ISO 4217 code and throws IllegalArgumentException
        // for anything else, so the budget's stored currency code must be one.
        Currency currency = Currency.getInstance(activeCurrencyName);
        String currencySymbol = currency.getSymbol();

        Button reportsTypeButton = findViewById(R.id.menuTypes);

        Button menuBudgets = (Button) findViewById(R.id.menuBudgets);
        menuBudgets.setText(activeBudgetName);

        // dateFunction also writes the period label on screen as a side effect; the returned
        // object only carries the two bounds.
        ChartActivity dateClass = dateFunction();
        String dateFrom = dateClass.getdateV1();
        String dateTo = dateClass.getdateV2();

        if (type == 1) {
            reportsTypeButton.setText(R.string.text_reportsIncome);

            Double[] incomeArray;
            Double sumOfIncome;
            String[] namesArray;

            Cursor cursor = null;
            try {
                cursor = db.getCategories(activeBudget, type);
                int tempId;

                // Stays 0 when the preference is off, which keeps the arrays at exactly one slot
                // per category.
                Double incomeFromTransfer = 0D;
                if (transactionsFlag) {
                    incomeFromTransfer = db.getTransferIncomeSize(activeBudget, dateFrom, dateTo);
                }

                // A missing or empty category list produces null arrays and a zero sum, which the
                // fragment receives as its no-data case.
                if (cursor != null && cursor.getCount() > 0) {
                    // One extra trailing slot is reserved for transfers only when their total is
                    // positive. Example: 3 categories and transfers of 50 give arrays of length 4,
                    // with the transfer at index 3 and 50 added to the sum.
                    if (incomeFromTransfer > 0) {
                        incomeArray = new Double[cursor.getCount() + 1];
                        namesArray = new String[cursor.getCount() + 1];
                    } else {
                        incomeArray = new Double[cursor.getCount()];
                        namesArray = new String[cursor.getCount()];
                    }
                    sumOfIncome = 0.0D;
                    int n = 0;
                    if (cursor.moveToFirst()) {
                        do {
                            // Column 0 is the category id and column 1 its name. n keeps the value
                            // and name arrays aligned with the cursor's row order.
                            tempId = cursor.getInt(0);
                            Double temp;
                            if (transactionsFlag) {
                                temp = db.getIncomeSize(activeBudget, dateFrom, dateTo, tempId, true);
                            } else {
                                temp = db.getIncomeSize(activeBudget, dateFrom, dateTo, tempId, false);
                            }
                            sumOfIncome += temp;
                            incomeArray[n] = temp;
                            namesArray[n] = cursor.getString(1);
                            n++;
                        } while (cursor.moveToNext());
                    }
                    if (incomeFromTransfer > 0) {
                        sumOfIncome += incomeFromTransfer;
                        // Written at the last index, which the loop never reaches because the
                        // arrays were sized one longer than the cursor.
                        incomeArray[incomeArray.length - 1] = incomeFromTransfer;
                        namesArray[incomeArray.length - 1] = getString(R.string.text_logTransfer);
                    }

                    dataForFragment.putSerializable("doubleArray", incomeArray);
                    dataForFragment.putDouble("sum", sumOfIncome);
                    dataForFragment.putStringArray("nameArray", namesArray);
                } else { // pie chart no values
                    dataForFragment.putSerializable("doubleArray", null);
                    dataForFragment.putDouble("sum", 0);
                    dataForFragment.putStringArray("nameArray", null);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        if (type == 2) {
            reportsTypeButton.setText(R.string.text_reportsExpense);

            Double[] expenseArray;
            Double sumDebt;
            String[] namesArrayExpense;

            Cursor cursor = null;
            try {
                cursor = db.getCategories(activeBudget, type);
                int tempId;

                // Same reservation rule as the income branch: only a positive transfer expense
                // adds a trailing slot.
                Double expenseFromTransfer = 0D;
                if (transactionsFlag) {
                    expenseFromTransfer = db.getTransferExpenseSize(activeBudget, dateFrom, dateTo);
                }

                if (cursor != null && cursor.getCount() > 0) {
                    if (expenseFromTransfer > 0) {
                        expenseArray = new Double[cursor.getCount() + 1];
                        namesArrayExpense = new String[cursor.getCount() + 1];
                    } else {
                        expenseArray = new Double[cursor.getCount()];
                        namesArrayExpense = new String[cursor.getCount()];
                    }
                    // tempD accumulates one category's total over its subcategories and is reset
                    // after each category, while sumDebt is the running total across all
                    // categories.
                    Double tempD = 0.0D;
                    sumDebt = 0.0D;
                    int m = 0;
                    if (cursor.moveToFirst()) {
                        do {
                            tempId = cursor.getInt(0);
                            Cursor cursor2 = null;
                            try {
                                // Expense amounts are queried per subcategory, so each category's
                                // slice is the sum of getExpenseSize over its subcategories.
                                // Example: subcategories of 10.5 and 4.5 give a slice of 15.0.
                                cursor2 = db.getExpenseSubCats(tempId);
                                int tempSubCatId;
                                if (cursor2 != null && cursor2.getCount() > 0) {
                                    if (cursor2.moveToFirst()) {
                                        do {
                                            tempSubCatId = cursor2.getInt(0);
                                            Double temp;
                                            if (transactionsFlag) {
                                                temp = db.getExpenseSize(activeBudget, dateFrom, dateTo, tempSubCatId, true);
                                            } else {
                                                temp = db.getExpenseSize(activeBudget, dateFrom, dateTo, tempSubCatId, false);
                                            }
                                            tempD += temp;
                                        } while (cursor2.moveToNext()); // subcats cursor
                                    }
                                    expenseArray[m] = tempD;
                                    namesArrayExpense[m] = cursor.getString(1);
                                    tempD = 0.0D;
                                    sumDebt += expenseArray[m];
                                } else { // category without subcategories
                                    // A category with no subcategories still fills its slot, with
                                    // 0 and an empty name, so indexes stay aligned with the
                                    // category cursor and the sum is unchanged.
                                    expenseArray[m] = 0.0D;
                                    namesArrayExpense[m] = "";
                                    tempD = 0.0D;
                                }
                            } finally {
                                if (cursor2 != null)
                                    cursor2.close();
                            }
                            // Advances for every category, including empty ones, so m ends at the
                            // cursor count and the trailing transfer slot is left free.
                            m++;
                        } while (cursor.moveToNext()); // cat cursor
                    }
                    if (expenseFromTransfer > 0) {
                        sumDebt += expenseFromTransfer;
                        expenseArray[expenseArray.length - 1] = expenseFromTransfer;
                        namesArrayExpense[expenseArray.length - 1] = getString(R.string.text_logTransfer);
                    }

                    dataForFragment.putSerializable("doubleArray", expenseArray);
                    dataForFragment.putDouble("sum", sumDebt);
                    dataForFragment.putStringArray("nameArray", namesArrayExpense);
                } else { // pie chart no values
                    dataForFragment.putSerializable("doubleArray", null);
                    dataForFragment.putDouble("sum", 0);
                    dataForFragment.putStringArray("nameArray", null);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        // создание объектов фрагментов
        dataForFragment.putString("currencySymbol", currencySymbol);

        // A fresh fragment is built on each call so it receives the new arguments. The tag makes
        // it reachable through findFragmentByTag.
        myPieChartFragment = new MyPieChartFragment();
        myPieChartFragment.setArguments(dataForFragment);
        FragmentTransaction transactionPieChart = getSupportFragmentManager().beginTransaction();
        // Adding on the first call and replacing afterwards keeps a single chart fragment in
        // chartContainer instead of stacking a new one each time the selection changes.
        if (callingMethod == 0) {
            transactionPieChart.add(R.id.chartContainer, myPieChartFragment, "myPieChartFragment");
        } else {
            transactionPieChart.replace(R.id.chartContainer, myPieChartFragment, "myPieChartFragment");
        }
        // commit schedules the transaction, so the new chart appears after this method returns
        // rather than during it.
        transactionPieChart.commit();
    }

    /**
     * Works out the report period and shows it in textDateInfo. When the filter flag is "1",
     * variants 2 to 5 replace the stored bounds with the current month, previous month, current
     * year or previous year from DateHelper, and any other variant keeps the stored from/to dates.
     * The chosen bounds are then parsed as yyyy-MM-dd and reformatted with the system date pattern
     * for the label. Otherwise the label shows the all-transactions text and the stored bounds are
     * returned as they are.
     */
    public ChartActivity dateFunction() {
        String dateV1 = db.getDateFrom();
        String dateV2 = db.getDateTo();
        String dateVariant = db.getDateFilterVar();
        // Stored and DateHelper dates use this fixed pattern; the user's pattern is used only for
        // the label.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat userDateFormat = new SimpleDateFormat(isLogged.getSystemDatePattern());
        Date date1 = null;
        Date date2 = null;
        TextView dateInfo = (TextView) findViewById(R.id.textDateInfo);
        String showInfo = "";
        if (dateVariant.equals("1")) {
            switch (db.getDateVariant()) {
                case 2:
                    dateV1 = DateHelper.monthsFirstDay();
                    dateV2 = DateHelper.monthsLastDay();
                    break;
                case 3:
                    dateV1 = DateHelper.lastMonthsFirstDay();
                    dateV2 = DateHelper.lastMonthsLastDay();
                    break;
                case 4:
                    dateV1 = DateHelper.yearsFirstDay();
                    dateV2 = DateHelper.yearsLastDay();
                    break;
                case 5:
                    dateV1 = DateHelper.lastYearsFirstDay();
                    dateV2 = DateHelper.lastYearsLastDay();
                    break;
            }
            try {
                date1 = sdf.parse(dateV1);
                date2 = sdf.parse(dateV2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String tempDate1 = userDateFormat.format(date1);
            String tempDate2 = userDateFormat.format(date2);
            showInfo = getString(R.string.text_reportPeriodFrom) + " " + tempDate1 + " " + getString(R.string.text_reportPeriodTill) + " " + tempDate2;
            dateInfo.setText(showInfo);
            dateInfo.setBackgroundColor(Color.GREEN);
        } else {
            showInfo = getString(R.string.text_reportPeriodAllTransactions);
            dateInfo.setText(showInfo);
            dateInfo.setBackgroundColor(Color.GREEN);
            dateInfo.setTextColor(Color.BLACK);
        }
        // showChart reads only the two getters of this holder.
        return new ChartActivity(dateV1, dateV2);
    }

    //bottom menu item
    public void onClickBudgets(View view) {
        // dataForDialog and budgetIDs are filled in the same order from one cursor (column 0 id,
        // column 1 name), so the tapped position indexes both.
        String[] dataForDialog;
        int[] budgetIDs;

        // build alert window array
        Cursor cursor = null;
        try {
            cursor = db.getAllBudgets();
            dataForDialog = new String[cursor.getCount()];
            budgetIDs = new int[cursor.getCount()];
            if (cursor.moveToFirst()) {
                int i = 0;
                do {
                    dataForDialog[i] = cursor.getString(1);
                    budgetIDs[i] = cursor.getInt(0);
                    i++;
                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null)
                cursor.close();
        }

        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(R.string.text_reportBudgetTitle);

        // After storing the chosen id, showChart(1) replaces the current chart with one for the
        // new budget.
        ad.setItems(dataForDialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int tempId = budgetIDs[which];
                db.setSelectedBudget(tempId);
                showChart(1);
            }
        });
        ad.create().show();
    }

    //bottom menu report types
    public void onClickTypes(View view) {
        // Dialog position 0 maps to stored type 1 (income) and position 1 to type 2 (expense), the
        // two type values showChart handles.
        String[] reportTypes = new String[]{
                getString(R.string.text_reportsIncome),
                getString(R.string.text_reportsExpense)
        };

        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle(R.string.text_reportChooseList);
        ab.setItems(reportTypes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    db.setSelectedType(1);
                }
                if (which == 1) {
                    db.setSelectedType(2);
                }
                showChart(1);
            }
        });
        ab.create().show();
    }

    //start dates time interval
    public void onClickDates(View view) {
        // The OK handler maps positions in this array as follows: 0 is a custom range, 1 to 4
        // become date variants 2 to 5, and 5 becomes variant 6 with the filter off.
        String[] dataForDialog = getResources().getStringArray(R.array.dateSelector_list);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_choosePeriod);

        // Preselects position getDateVariant() - 1, the inverse of the OK handler's mapping; for
        // example, stored variant 3 checks position 2. The item listener is empty because the
        // choice is read only when OK is pressed.
        builder.setSingleChoiceItems(dataForDialog, db.getDateVariant()-1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(R.string.btn_prefOK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Read from the list's checked position, so Cancel leaves the stored period
                // untouched.
                int tempChoice = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                switch (tempChoice) {
                    // Clears the stored bounds and sets the filter flag to 0, so dateFunction
                    // takes its all-transactions branch.
                    case 5:
                        db.setDefaultDateFrom("");
                        db.setDefaultDateTo("");
                        db.setDateFilterVar(0);
                        db.setDateVariant(6);
                        showChart(1);
                        break;
                    // A custom range is picked in DateSelectorActivity, started with calling_id 2
                    // and request code 1. As with every in-app navigation here, the app-status
                    // flag is raised first.
                    case 0:
                        // open custom date window
                        isLogged.setAppStatus(true);
                        Intent intentDate = new Intent(ChartActivity.this, DateSelectorActivity.class);
                        intentDate.putExtra("calling_id", 2);
                        startActivityForResult(intentDate, 1);
                        break;
                    // Cases 1 to 4 turn the filter on and store variants 2 to 5, which
                    // dateFunction turns into DateHelper month or year ranges.
                    case 1:
                        db.setDateFilterVar(1);
                        db.setDateVariant(2);
                        showChart(1);
                        break;
                    case 2: // previous month
                        db.setDateFilterVar(1);
                        db.setDateVariant(3);
                        showChart(1);
                        break;
                    case 3: // this year
                        db.setDateFilterVar(1);
                        db.setDateVariant(4);
                        showChart(1);
                        break;
                    case 4: // previous year
                        db.setDateFilterVar(1);
                        db.setDateVariant(5);
                        showChart(1);
                        break;
                }
            }
        });
        builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();
    }

    /**
     * Each drawer destination raises the app-status flag before starting its activity, including
     * this screen's own entry, which starts a new ChartActivity. The drawer is closed and true is
     * returned whatever item was chosen.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_dashboard) {
            // Handle the home action
            isLogged.setAppStatus(true);
            Intent intent1 = new Intent(ChartActivity.this, MainActivity.class);
            startActivity(intent1);
        } else if (id == R.id.nav_records) {
            isLogged.setAppStatus(true);
            Intent intent2 = new Intent(ChartActivity.this, LogActivity.class);
            startActivity(intent2);
        } else if (id == R.id.nav_balance) {
            isLogged.setAppStatus(true);
            Intent intent3 = new Intent(ChartActivity.this, ReportActivity.class);
            startActivity(intent3);
        } else if (id == R.id.nav_charts) {
            isLogged.setAppStatus(true);
            Intent intent4 = new Intent(ChartActivity.this, ChartActivity.class);
            startActivity(intent4);
        } else if (id == R.id.nav_charts_balance) {
            isLogged.setAppStatus(true);
            Intent intent5 = new Intent(ChartActivity.this, ChartBalanceActivity.class);
            startActivity(intent5);
        } else if (id == R.id.nav_analysis) {
            isLogged.setAppStatus(true);
            Intent intent6 = new Intent(ChartActivity.this, AnalysisActivity.class);
            startActivity(intent6);
        } else if (id == R.id.action_settings) {
            isLogged.setAppStatus(true);
            Intent intent7 = new Intent(ChartActivity.this, PrefsActivity.class);
            startActivity(intent7);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onStart() {
        // onStop sets the lock flag and clears the app-status flag, so coming back after a stop
        // asks for the PIN unless the app-status flag was raised in between, as the navigation
        // paths here do.
        super.onStart();
        // check pin code
        if (isLogged.getLockStatus() && !isLogged.getAppStatus()) {
            requestPinCode();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isLogged.setLockStatus(true); //to open at app back boot
        isLogged.setAppStatus(false);  // to open at app back boot
        // Paired with db.open in onRestart, so the adapter is closed while the screen is stopped.
        db.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        //show title
        getSupportActionBar().setTitle(R.string.text_chart);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        db.close();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onRestart runs before onStart, so the database is open again before the PIN check reads
        // the stored password.
        db.open();
    }

    @Override
    public void onBackPressed() {
        // Back does not pop this activity; it starts MainActivity with the app-status flag raised.
        isLogged.setAppStatus(true);
        Intent intent1 = new Intent(ChartActivity.this, MainActivity.class);
        startActivity(intent1);
    }

    //pin code
    public void requestPinCode() {
        // When the PIN switch is on but the stored password is empty, both PIN preferences are
        // switched off with a synchronous commit and no prompt is shown. Otherwise PinCodeActivity
        // starts with calling_activity 2.
        SharedPreferences prefsS = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (prefsS.getBoolean("switch_pincode", false)) {
            String pin = db.getPasswordValue();
            if (pin.equals("")) {
                SharedPreferences.Editor editor = prefsS.edit();
                editor.putBoolean("switch_pincode", false);
                editor.putBoolean("passOnPref", false);
                editor.commit();
            } else {
                Intent intent1 = new Intent(ChartActivity.this, PinCodeActivity.class);
                intent1.putExtra("calling_activity", 2);
                startActivity(intent1);
            }
        }
    }
}
