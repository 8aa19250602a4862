/*
 * Shows the selected budget's income or expense totals per category for a chosen period, in an
 * expandable list. All selections (budget, type, date filter and variant, stored dates) live in
 * db; onCreate opens it and calls showList, and each dialog writes a new selection to db and calls
 * showList again. showList rebuilds groupList through createGroupList and then the per-group child
 * map through createCollection, which iterates groupList, so that order is required. onStop closes
 * db and onRestart reopens it, while onStart asks for a PIN using the lock and app-status flags on
 * isLogged.
 */
package lt.cyriza.manopiniginelt;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AnalysisActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Application object; its lock and app-status flags decide in onStart whether a PIN is
     * requested.
     */
    isLoggedApplication isLogged;
    /**
     * Created with this activity as context; opened in onCreate and onRestart and closed in onStop
     * and onDestroy, so every query must run between those calls.
     */
    final DBAdapter db = new DBAdapter(this);

    ExpandableListView expListView;

    /**
     * One map per group row, keyed First (label), Second (amount formatted 0.00) and Third
     * (currency symbol); replaced on every createGroupList call.
     */
    List<HashMap<String, String>> groupList;
    /**
     * Output of loadChild; each call swaps in a new list, so each group gets its own list object.
     */
    List<HashMap<String, String>> childList;
    /**
     * Holds one category's subcategory rows while createCollection builds them; for income it
     * stays empty.
     */
    List<HashMap<String, String>> childListTemp;
    /**
     * Child list for expense groups beyond the categories, such as the transfer and total rows.
     */
    List<HashMap<String, String>> childListEmpty;
    /**
     * Subcategory row lists in category order, so index i belongs to the i-th category group.
     */
    List<List<HashMap<String, String>>> categoryChildLists;
    /**
     * LinkedHashMap keeps insertion order, so groups show in groupList order; keys are the
     * groupList maps themselves.
     */
    Map<HashMap<String, String>, List<HashMap<String, String>>> expenseCollection;

    /**
     * Value of the includeTransactions preference, read again on each createGroupList call; when
     * true an extra transfer row is added and counted in the total.
     */
    boolean transactionsFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cast throws ClassCastException unless the app's Application class is
        // isLoggedApplication.
        isLogged = (isLoggedApplication) getApplication();
        isLogged.initializeOrientation(this);

        setContentView(R.layout.activity_analysis);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Up arrow goes through onBackPressed, which opens MainActivity rather than finishing.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Must come before getSelectedType and showList, which both query the database.
        db.open();

        int type = db.getSelectedType();
        Button cListType = findViewById(R.id.menuTypes);

        // Type 1 is income and anything else expense, matching onClickTypes storing item + 1.
        if (type == 1) {
            cListType.setText(R.string.text_reportsIncome);
        } else {
            cListType.setText(R.string.text_reportsExpense);
        }

        showList();
    }

    /**
     * Called from onCreate and after every dialog choice; a new adapter is built each time from
     * the freshly rebuilt groupList and expenseCollection.
     */
    private void showList() {
        expListView = findViewById(R.id.listview2);

        populateList();

        ExpandableListAdapterCustom adapter = new ExpandableListAdapterCustom(AnalysisActivity.this, groupList, expenseCollection);
        expListView.setAdapter(adapter);
    }

    private void populateList() {
        // Only sets the budget button text; dateHelper builds the list data.
        setBudgetName();
        dateHelper();
    }

    /**
     * Chooses the period passed to the queries: with filter var "1", variants 2 to 5 replace the
     * stored dates with the current month, last month, current year or last year bounds, and any
     * other variant keeps the stored custom dates. With any other filter var the stored dates are
     * passed unchanged; after "all" in onClickDates they are empty strings.
     */
    private void dateHelper() {
        String dateFrom = db.getDateFrom();
        String dateTo = db.getDateTo();
        String dateFilterVar = db.getDateFilterVar();
        TextView dateInfo = findViewById(R.id.textDateInfo);
        // Dates are stored as yyyy-MM-dd; sdfBase parses them and sdf reformats them with the
        // system pattern for display only, while queries still get the yyyy-MM-dd strings.
        SimpleDateFormat sdfBase = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf = new SimpleDateFormat(isLogged.getSystemDatePattern());

        // Compared as a string; onClickDates stores 1 for month/year periods and 0 for all
        // transactions.
        if (dateFilterVar.equals("1")) {
            int dateVar = db.getDateVariant();

            switch (dateVar) {
                case 2:
                    dateFrom = DateHelper.monthsFirstDay();
                    dateTo = DateHelper.monthsLastDay();
                    break;
                case 3:
                    dateFrom = DateHelper.lastMonthsFirstDay();
                    dateTo = DateHelper.lastMonthsLastDay();
                    break;
                case 4:
                    dateFrom = DateHelper.yearsFirstDay();
                    dateTo = DateHelper.yearsLastDay();
                    break;
                case 5:
                    dateFrom = DateHelper.lastYearsFirstDay();
                    dateTo = DateHelper.lastYearsLastDay();
                    break;
            }

            Date dateFrom2 = null;
            Date dateTo2 = null;
            try {
                dateFrom2 = sdfBase.parse(dateFrom);
                dateTo2 = sdfBase.parse(dateTo);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String showFrom = sdf.format(dateFrom2);
            String showTo = sdf.format(dateTo2);
            dateInfo.setText(getString(R.string.text_reportPeriodFrom) + " " + showFrom + " " + getString(R.string.text_reportPeriodTill) + " " + showTo);
            dateInfo.setBackgroundColor(Color.GREEN);
        } else {
            dateInfo.setText(getString(R.string.text_reportPeriodAllTransactions));
            dateInfo.setBackgroundColor(Color.GREEN);
            dateInfo.setTextColor(Color.BLACK);
        }
        // createGroupList must run first because createCollection pairs its child lists with
        // groupList entries by position; setGroupIndicatorVisibility uses expListView found in
        // showList.
        createGroupList(dateFrom, dateTo);
        createCollection(dateFrom, dateTo);
        setGroupIndicatorVisibility();
    }

    /**
     * Shows the selected budget's name, taken from column 1; if the cursor has no rows the default
     * label stays, and with several rows the last one wins.
     */
    private void setBudgetName() {
        Button cListBudget = findViewById(R.id.menuBudgets);
        int budgetID = db.getSelectedBudget();
        Cursor bCursor = null;
        String budgName = getString(R.string.text_reportBudget);

        try {
            bCursor = db.getBudget(budgetID);

            if (bCursor.moveToFirst()) {
                do {
                    budgName = bCursor.getString(1);
                } while (bCursor.moveToNext());
            }
        } finally {
            if (bCursor != null) {
                bCursor.close();
            }
        }
        cListBudget.setText(budgName);
    }

    /**
     * Fills parallel arrays of budget names (column 1) and IDs (column 0) sized by the cursor's
     * row count, so dialog item i maps to allBudgetsID[i]. The cursor is closed before the dialog
     * opens, and the lambda only reads the arrays; picking a budget stores its ID and rebuilds the
     * list.
     */
    public void onClickBudgets(View v) {
        final Button cListBudget = findViewById(R.id.menuBudgets);
        String[] allBudgets;
        int[] allBudgetsID;
        Cursor bCursor = null;

        try {
            bCursor = db.getAllBudgets();

            allBudgets = new String[bCursor.getCount()];
            allBudgetsID = new int[allBudgets.length];
            int i = 0;

            if (bCursor.moveToFirst()) {
                do {
                    allBudgets[i] = bCursor.getString(1);
                    allBudgetsID[i] = bCursor.getInt(0);
                    i++;
                } while (bCursor.moveToNext());
            }
        } finally {
            if (bCursor != null) {
                bCursor.close();
            }
        }

        AlertDialog.Builder logBudgetsBuilder = new AlertDialog.Builder(this);
        logBudgetsBuilder.setTitle(R.string.text_reportBudgetTitle);
        logBudgetsBuilder.setItems(allBudgets, (dialog, item) -> {
            int selectedBudgetID = allBudgetsID[item];
            String selectedBudgetName = allBudgets[item];
            cListBudget.setText(selectedBudgetName);
            db.setSelectedBudget(selectedBudgetID);
            showList();
        });
        AlertDialog logBudgetsAlert = logBudgetsBuilder.create();
        logBudgetsAlert.show();
    }

    public void onClickTypes(View v) {
        final Button cListType = findViewById(R.id.menuTypes);
        // Item 0 is income and item 1 expense, so the stored type is item + 1 (1 or 2).
        String[] allTypes = {  //nesukuria array list, tiesiog array
                getString(R.string.text_reportsIncome),
                getString(R.string.text_reportsExpense)};

        AlertDialog.Builder logTypesBuilder = new AlertDialog.Builder(this);
        logTypesBuilder.setTitle(R.string.text_reportChooseList);
        logTypesBuilder.setItems(allTypes, (dialog, item) -> {
            // Stored before showList so the rebuilt list and group indicator use the new type.
            db.setSelectedType(item + 1); //+1 nes db kompiuteris seka nuo 0
            showList();
            if (item == 0) {
                cListType.setText(R.string.text_reportsIncome);
            } else {
                cListType.setText(R.string.text_reportsExpense);
            }
        });
        AlertDialog logTypesAlert = logTypesBuilder.create();
        logTypesAlert.show();
    }

    public void onClickDates(View view) {
        String[] dateSelectOptions = getResources().getStringArray(R.array.dateSelector_list);
        int previousChoice;
        AlertDialog.Builder dateFilterChooser = new AlertDialog.Builder(this);
        dateFilterChooser.setTitle(R.string.text_choosePeriod);
        // Variants 2 to 6 are stored for positions 1 to 5, so subtracting one preselects the
        // current choice; e.g. variant 3 (last month) checks position 2.
        previousChoice = db.getDateVariant() - 1;

        // The click listener does nothing; the choice is read from the list's checked position
        // only when OK is pressed.
        dateFilterChooser.setSingleChoiceItems(dateSelectOptions, previousChoice, (dialog, which) -> {
        });

        dateFilterChooser.setPositiveButton(R.string.btn_prefOK, (dialogInterface, i1) -> {
            AlertDialog dateDialog = (AlertDialog) dialogInterface;
            int selectedPosition = dateDialog.getListView().getCheckedItemPosition();
            db.getSelectedType();

            // Positions 1 to 4 store variants 2 to 5, which dateHelper maps to month and year
            // bounds; position 0 hands the choice to DateSelectorActivity instead of rebuilding
            // here.
            switch (selectedPosition) {
                case 0: //custom
                    // Set before leaving so the app-status flag is true when the started activity
                    // starts; Android stops this activity after that, and onStop then resets it.
                    isLogged.setAppStatus(true);
                    Intent customDateSelectorIntent = new Intent(AnalysisActivity.this, DateSelectorActivity.class);
                    // Request code 1 and calling_id 3 identify this screen to
                    // DateSelectorActivity.
                    customDateSelectorIntent.putExtra("calling_id", 3);
                    startActivityForResult(customDateSelectorIntent, 1);
                    break;
                case 1: //month
                    db.setDateFilterVar(1);
                    db.setDateVariant(2);
                    showList();
                    break;
                case 2: //last month
                    db.setDateFilterVar(1);
                    db.setDateVariant(3);
                    showList();
                    break;
                case 3: //year
                    db.setDateFilterVar(1);
                    db.setDateVariant(4);
                    showList();
                    break;
                case 4: //last year
                    db.setDateFilterVar(1);
                    db.setDateVariant(5);
                    showList();
                    break;
                case 5: //all
                    // Clearing the stored dates and storing filter var 0 makes dateHelper show the
                    // all-transactions text and pass empty date strings to the queries.
                    db.setDefaultDateFrom("");
                    db.setDefaultDateTo("");
                    db.setDateFilterVar(0);
                    db.setDateVariant(6);
                    showList();
                    break;
            }
        });

        // No action; the dialog just closes and nothing is stored.
        dateFilterChooser.setNegativeButton(R.string.text_cancel, (dialog, which) -> {

        });

        AlertDialog dateFilterAlert = dateFilterChooser.create();
        dateFilterAlert.show();
    }

    /**
     * Builds the group rows. For income there is one row per category from getIncomeSize, then an
     * optional transfer row, then a total row that is added even with no categories. For expense
     * each category row sums its subcategories, e.g. Food with subcategories 100 and 50 and
     * Housing with 500 gives Food 150.00, Housing 500.00 and a total of 650.00; transfer and total
     * rows appear only if there is at least one category.
     */
    private void createGroupList(String dateFrom, String dateTo) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        transactionsFlag = sharedPref.getBoolean("includeTransactions", false);
        DecimalFormat decim2places = new DecimalFormat("0.00");
        groupList = new ArrayList<>();

        int actionType = db.getSelectedType();
        int budgetID = db.getSelectedBudget();
        int currencyID = db.getBudgetCurrency(budgetID);
        String currencyCode = db.getCurrencyIso(currencyID);
        // Currency.getInstance throws IllegalArgumentException for a code that is not a known ISO
        // 4217 currency; getSymbol depends on the default locale.
        Currency currency = Currency.getInstance(currencyCode);
        String currSymbol = currency.getSymbol();

        // Running sum of every amount added as a row, shown in the final total row.
        Double allAmounts = 0d;
        Double inCatAmounts = 0d;
        Cursor catCursor = null;

        if (actionType == 1) {    //pajamos
            try {
                catCursor = db.getCategories(budgetID, actionType);

                if (catCursor.moveToFirst()) {
                    do {
                        // The preference value is passed through as the query's last argument.
                        if (transactionsFlag) {
                            inCatAmounts = db.getIncomeSize(budgetID, dateFrom, dateTo, catCursor.getInt(0), true);
                        } else {
                            inCatAmounts = db.getIncomeSize(budgetID, dateFrom, dateTo, catCursor.getInt(0), false);
                        }
                        String stringCatAmounts = decim2places.format(inCatAmounts);

                        HashMap<String, String> primary = new HashMap<>();
                        primary.put("First", catCursor.getString(1));
                        primary.put("Second", stringCatAmounts);
                        primary.put("Third", currSymbol);
                        groupList.add(primary);

                        allAmounts = allAmounts + inCatAmounts;
                    } while (catCursor.moveToNext());
                }
            } finally {
                if (catCursor != null) {
                    catCursor.close();
                }
            }

            // Transfer amounts are a separate row and count toward the total only when the
            // preference is on.
            if (transactionsFlag) { //ar itraukt VP
                inCatAmounts = db.getTransferIncomeSize(budgetID, dateFrom, dateTo);
                String stringInCatAmounts = decim2places.format(inCatAmounts);

                HashMap<String, String> primary = new HashMap<>();
                primary.put("First", getString(R.string.text_logTransfer));
                primary.put("Second", stringInCatAmounts);
                primary.put("Third", currSymbol);
                groupList.add(primary);

                allAmounts = allAmounts + inCatAmounts;
            }

            String stringAllAmounts = decim2places.format(allAmounts);

            HashMap<String, String> primary1 = new HashMap<>();
            primary1.put("First", getString(R.string.text_reportAllIncome));
            primary1.put("Second", stringAllAmounts);
            primary1.put("Third", currSymbol);
            groupList.add(primary1);
        }

        if (actionType == 2) {    //islaidos
            try {
                catCursor = db.getCategories(budgetID, actionType);

                // transfer and total rows are only added when there is at least one category
                if (catCursor.moveToFirst()) {
                    do {
                        int catID = catCursor.getInt(0);
                        Cursor subcatCursor = null;
                        // Reset for each category so its row shows only its own subcategories'
                        // sum.
                        Double subcatAmountTotal = 0d;

                        try {
                            subcatCursor = db.getExpenseSubCats(catID);

                            if (subcatCursor.moveToFirst()) {
                                do {
                                    int subcatID = subcatCursor.getInt(0);
                                    if (transactionsFlag) {
                                        inCatAmounts = db.getExpenseSize(budgetID, dateFrom, dateTo, subcatID, true);
                                    } else {
                                        inCatAmounts = db.getExpenseSize(budgetID, dateFrom, dateTo, subcatID, false);
                                    }
                                    subcatAmountTotal = subcatAmountTotal + inCatAmounts;
                                } while (subcatCursor.moveToNext());
                            }
                        } finally {
                            if (subcatCursor != null) {
                                subcatCursor.close();
                            }
                        }
                        String stringCatAmounts = decim2places.format(subcatAmountTotal);

                        HashMap<String, String> primary = new HashMap<>();
                        primary.put("First", catCursor.getString(1));
                        primary.put("Second", stringCatAmounts);
                        primary.put("Third", currSymbol);
                        groupList.add(primary);

                        allAmounts = allAmounts + subcatAmountTotal;
                    } while (catCursor.moveToNext());

                    if (transactionsFlag) { //ar itraukt VP
                        inCatAmounts = db.getTransferExpenseSize(budgetID, dateFrom, dateTo);
                        String stringInCatAmounts = decim2places.format(inCatAmounts);

                        HashMap<String, String> primary = new HashMap<>();
                        primary.put("First", getString(R.string.text_logTransfer));
                        primary.put("Second", stringInCatAmounts);
                        primary.put("Third", currSymbol);
                        groupList.add(primary);

                        allAmounts = allAmounts + inCatAmounts;
                    }

                    String stringAllAmounts = decim2places.format(allAmounts);

                    HashMap<String, String> primary1 = new HashMap<>();
                    primary1.put("First", getString(R.string.text_reportAllExpense));
                    primary1.put("Second", stringAllAmounts);
                    primary1.put("Third", currSymbol);
                    groupList.add(primary1);
                }
            } finally {
                if (catCursor != null) {
                    catCursor.close();
                }
            }
        }
    }

    /**
     * Builds the child lists for each group. For income every group gets an empty list, since
     * childListTemp is never filled. For expense each category gets a list of subcategory rows,
     * and groups are paired with these lists by position; rows past the category count, like
     * transfer and total, get childListEmpty. E.g. two categories plus transfer and total give
     * four groups, with positions 2 and 3 empty. The pairing needs getCategories to return
     * categories in the same order as in createGroupList.
     */
    private void createCollection(String dateFrom, String dateTo) {
        DecimalFormat decim2places = new DecimalFormat("0.00");

        int actionType = db.getSelectedType();
        int budgetID = db.getSelectedBudget();
        int currencyID = db.getBudgetCurrency(budgetID);
        String currencyCode = db.getCurrencyIso(currencyID);
        Currency currency = Currency.getInstance(currencyCode);
        String currSymbol = currency.getSymbol();
        Cursor catCursor = null;

        if (actionType == 1) {//pajamos
            childListTemp = new ArrayList<>();
            expenseCollection = new LinkedHashMap<>();

            // loadChild runs per group, so each group maps to its own new (empty) list.
            for (HashMap<String, String> group : groupList) {
                loadChild(childListTemp);
                expenseCollection.put(group, childList);
            }
        }

        if (actionType == 2) {    //islaidos
            childListEmpty = new ArrayList<>();
            categoryChildLists = new ArrayList<>();

            try {
                catCursor = db.getCategories(budgetID, actionType);

                if (catCursor.moveToFirst()) {
                    do {
                        childListTemp = new ArrayList<>();
                        int catID = catCursor.getInt(0);
                        Cursor subcatCursor = null;

                        try {
                            subcatCursor = db.getExpenseSubCats(catID);

                            if (subcatCursor.moveToFirst()) {
                                do {
                                    int subcatID = subcatCursor.getInt(0);
                                    // Always passes false here, independent of transactionsFlag.
                                    String inCatAmounts = decim2places.format(db.getExpenseSize(budgetID, dateFrom, dateTo, subcatID, false)); //Housing, 500; Food, 100
                                    HashMap<String, String> primary = new HashMap<>();

                                    primary.put("First", subcatCursor.getString(1)); //Housing
                                    primary.put("Second", inCatAmounts);  //500
                                    primary.put("Third", currSymbol);
                                    childListTemp.add(primary);
                                } while (subcatCursor.moveToNext());
                            }
                            // Added once per category, even when empty, so categoryChildLists index i matches
                            // the i-th category group.
                            categoryChildLists.add(childListTemp);
                        } finally {
                            if (subcatCursor != null) {
                                subcatCursor.close();
                            }
                        }
                    } while (catCursor.moveToNext());
                }
            } finally {
                if (catCursor != null) {
                    catCursor.close();
                }
            }

            expenseCollection = new LinkedHashMap<>();

            int iterator = 0;
            for (HashMap<String, String> group : groupList) {
                // Positions past the last category are the transfer and total rows, which have no
                // children.
                if (iterator < categoryChildLists.size()) {
                    loadChild(categoryChildLists.get(iterator));
                } else {
                    loadChild(childListEmpty);
                }
                expenseCollection.put(group, childList);
                iterator++;
            }
        }
    }

    /**
     * Copies the row maps into a new list held in childList; callers read childList right after
     * calling, before the next call replaces it.
     */
    private void loadChild(List<HashMap<String, String>> inputList) {
        childList = new ArrayList<>();
        for (HashMap<String, String> child : inputList) {
            childList.add(child);
        }
    }

    /**
     * Hides the expand arrow for income, whose groups have no children, and restores the theme's
     * default indicator for expense. The indicator drawable comes from the groupIndicator
     * attribute of the theme's expandableListViewStyle, so two lookups are needed. For any other
     * type the indicator is left as is.
     */
    private void setGroupIndicatorVisibility() {

        int actionType = db.getSelectedType();

        TypedArray styledAttributes = getTheme().obtainStyledAttributes(new int[]{android.R.attr.expandableListViewStyle});
        TypedArray styledAttributes2 = getTheme().obtainStyledAttributes(styledAttributes.getResourceId(0, 0),
                new int[]{android.R.attr.groupIndicator});

        if (actionType == 1) {
            expListView.setGroupIndicator(null);
        } else if (actionType == 2) {
            expListView.setGroupIndicator(styledAttributes2.getDrawable(0));
        }
        // Both TypedArrays are recycled after the drawable is read, whatever the branch.
        styledAttributes2.recycle();
        styledAttributes.recycle();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_dashboard) {
            // Each branch sets the app-status flag before starting the next screen, so onStart
            // there can skip the PIN prompt.
            isLogged.setAppStatus(true);
            Intent mainIntent = new Intent(AnalysisActivity.this, MainActivity.class);
            startActivity(mainIntent);
        } else if (id == R.id.nav_records) {
            isLogged.setAppStatus(true);
            Intent recordsIntent = new Intent(AnalysisActivity.this, LogActivity.class);
            startActivity(recordsIntent);
        } else if (id == R.id.nav_balance) {
            isLogged.setAppStatus(true);
            Intent reportIntent = new Intent(AnalysisActivity.this, ReportActivity.class);
            startActivity(reportIntent);
        } else if (id == R.id.nav_charts) {
            isLogged.setAppStatus(true);
            Intent chartsIntent = new Intent(AnalysisActivity.this, ChartActivity.class);
            startActivity(chartsIntent);
        } else if (id == R.id.nav_charts_balance) {
            isLogged.setAppStatus(true);
            Intent chartsIntent = new Intent(AnalysisActivity.this, ChartBalanceActivity.class);
            startActivity(chartsIntent);
        } else if (id == R.id.nav_analysis) {
            isLogged.setAppStatus(true);
            // Starts a new instance of this same activity rather than reusing this one.
            Intent analysisIntent = new Intent(AnalysisActivity.this, AnalysisActivity.class);
            startActivity(analysisIntent);
        } else if (id == R.id.action_settings) {
            isLogged.setAppStatus(true);
            Intent prefIntent = new Intent(AnalysisActivity.this, PrefsActivity.class);
            startActivity(prefIntent);
        }
        // The drawer closes and the item counts as handled whatever was chosen, including unknown
        // IDs.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A PIN is requested only when the lock flag is set and the app-status flag is false.
        if (isLogged.getLockStatus()) {
            if (!isLogged.getAppStatus()) {
                requestPinCode();
            }
        }
    }

    //onStart();->onResume();->onPause();->onStop();->onRestart()->onStart();->onResume()
    @Override
    public void onStop() {
        super.onStop();
        // Setting lock and clearing app status means the next onStart asks for a PIN unless app
        // status is set to true before then.
        isLogged.setLockStatus(true);
        isLogged.setAppStatus(false);
        // Paired with db.open() in onRestart, which runs before onStart when the activity comes
        // back.
        db.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume so the title stays in place after returning to this screen.
        getSupportActionBar().setTitle(R.string.text_analysis);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs even if onStop already closed db.
        db.close();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        db.open();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished; MainActivity is started on top of
        // it.
        isLogged.setAppStatus(true);
        Intent mainActivityIntent = new Intent(AnalysisActivity.this,
                MainActivity.class);
        startActivity(mainActivityIntent);
    }

    /**
     * Acts only when the switch_pincode preference is on. A blank stored password turns off
     * switch_pincode and passOnPref without prompting, with commit writing synchronously;
     * otherwise PinCodeActivity starts with calling_activity 2.
     */
    private void requestPinCode() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (sharedPref.getBoolean("switch_pincode", false)) {
            String passwordValue = db.getPasswordValue();
            if (passwordValue.trim().equals("")) {
                SharedPreferences.Editor prefEditor = sharedPref.edit();
                prefEditor.putBoolean("switch_pincode", false);
                prefEditor.putBoolean("passOnPref", false);
                prefEditor.commit();
            } else {
                Intent pinCodeIntent = new Intent(AnalysisActivity.this, PinCodeActivity.class);
                pinCodeIntent.putExtra("calling_activity", 2);
                startActivity(pinCodeIntent);
            }
        }
    }
}
