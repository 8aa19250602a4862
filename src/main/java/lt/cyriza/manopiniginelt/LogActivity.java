/*
 * Shows one budget's records as a list: either incomes together with incoming transfers, or
 * expenses together with outgoing transfers, limited to a stored period and optionally to a search
 * text. onCreate settles the record type from the intent or the stored choice, labels the buttons
 * and calls showList. showList has populateList rebuild listRecords from db cursors, then sorts
 * it, filters it and binds it. The type, budget and period dialogs save their choice through db,
 * close the search view and reload the list without a query. Tapping a row opens its editor and a
 * long press deletes it. Before each screen change the app status on isLogged is set to true, and
 * onStart asks for the PIN when the lock status is set and the app status is false.
 */
package lt.cyriza.manopiniginelt;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class LogActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Opened in onCreate and onRestart and closed in onStop and onDestroy; every query in this
     * class runs while it is open.
     */
    final DBAdapter db = new DBAdapter(this);

    /**
     * Replaced by populateList on each showList and filtered in place, and the adapter is given
     * this same list, so a clicked position indexes the matching map.
     */
    private ArrayList<HashMap<String, String>> listRecords;
    private ArrayList<HashMap<String, String>> listRecordsFiltered;
    int rowValue;
    int return_flag;
    int rID;
    int rType;
    isLoggedApplication isLogged;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why closeSearch checks it.
     */
    SearchView searchView = null;
    /**
     * Taken from the "search_query" extra, re-entered into the search view when the menu is built,
     * and passed on to the edit screens.
     */
    String searchQuery;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The cast needs the manifest's application class to be isLoggedApplication; otherwise it
        // throws ClassCastException.
        isLogged = (isLoggedApplication) getApplication();
        isLogged.initializeOrientation(this);

        setContentView(R.layout.activity_log);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The up arrow goes through onBackPressed, so it starts MainActivity instead of finishing
        // this screen.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);

        handleIntent(getIntent());

        db.open();

        return_flag = getIntent().getIntExtra("return_flag", 0);
        searchQuery = getIntent().getStringExtra("search_query");

        // A return_flag of 1 or 2 is saved as the selected type. Any other value, including the
        // default 0, keeps the stored choice.
        if (return_flag == 1 || return_flag == 2) {
            db.setSelectedType(return_flag);
        }

        int selectedType = db.getSelectedType();

        // Any stored type other than 1 or 2 is reset to income and saved, so the code after this
        // point only sees 1 or 2.
        if (selectedType != 1 && selectedType != 2) {
            db.setSelectedType(1);
            selectedType = 1;
        }

        Button catTypeButton = findViewById(R.id.logCatType);
        Button selectedBudget = findViewById(R.id.logBudgets);

        if (selectedType == 1) {
            catTypeButton.setText(R.string.text_logIncome);
        }

        if (selectedType == 2) {
            catTypeButton.setText(R.string.text_logExpense);
        }

        int selectionID;

        selectionID = db.getSelectedBudget();

        // This fallback label stays when the cursor has no row for the selected budget id.
        String budgetName = getString(R.string.text_logBudget);

        Cursor cursor = null;
        try {
            cursor = db.getBudget(selectionID);
            // If several rows come back, the name from the last row wins.
            if (cursor.moveToFirst()) {
                do {
                    budgetName = cursor.getString(1);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        selectedBudget.setText(budgetName);

        // With no "search_query" extra, searchQuery is null; TextUtils.isEmpty treats that as
        // empty, so the list is not filtered.
        showList(selectedType, searchQuery);

    }

    @Override

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_search, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // setSearchableInfo links the view to this activity, so submitting a query sends an
        // ACTION_SEARCH intent that handleIntent reads.
        searchView = (SearchView) menu.findItem(R.id.searchTransaction).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Closing the search collapses the menu item and reloads the list without a filter.
        // Returning false leaves the SearchView's own close handling in place.
        searchView.setOnCloseListener(() -> {
            menu.findItem(R.id.searchTransaction).collapseActionView();
            int selectedType = db.getSelectedType();
            showList(selectedType, "");
            return false;
        });

        // Brings back a query carried in the intent. Passing true to setQuery submits it again,
        // which sends a fresh search intent that filters the list.
        if (!TextUtils.isEmpty(searchQuery)) {
            searchView.setIconified(false);
            searchView.setQuery(searchQuery, true);
        }

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this newest intent instead of the launch
        // intent.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Acts only on ACTION_SEARCH, listing the current stored type filtered by the
     * SearchManager.QUERY text.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            int selectedType = db.getSelectedType();
            showList(selectedType, query);
        }
    }

    // onClick Handler for logCatType button
    public void onClickCatType(View view) {

        final Button catTypeButton = findViewById(R.id.logCatType);

        // The item order defines the type codes: index 0 is income and index 1 is expense, and
        // which + 1 turns them into 1 or 2. For example, tapping the second item stores type 2.
        String[] chooseList = {
                getString(R.string.text_logIncome),
                getString(R.string.text_logExpense)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_logChooseList);
        builder.setItems(chooseList, (dialog, which) -> {
            int selectedType = which + 1;
            db.setSelectedType(selectedType);
            // The search box is closed before the list is reloaded without a query, so no stale
            // query text is left showing above an unfiltered list.
            closeSearch();
            showList(selectedType, "");

            if (selectedType == 1) {
                catTypeButton.setText(R.string.text_logIncome);
            } else {
                catTypeButton.setText(R.string.text_logExpense);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    // onClick Handler for logBudget button
    public void onClickBudgets(View view) {

        // Parallel arrays: the same index holds a budget's name from column 1 and its id from
        // column 0.
        String[] budgets;
        int[] budgetIDs;

        final Button selectedBudgetButton = findViewById(R.id.logBudgets);

        Cursor cursor = null;
        try {
            cursor = db.getAllBudgets();

            // Both arrays are sized by getCount, so counter never passes their end. With no
            // budgets the dialog simply lists nothing.
            String[] budgetNames = new String[cursor.getCount()];
            int[] listIDs = new int[cursor.getCount()];

            if (cursor.moveToFirst()) {
                int counter = 0;
                do {
                    String budgetName = cursor.getString(1);
                    budgetNames[counter] = budgetName;
                    listIDs[counter] = cursor.getInt(0);
                    counter++;
                } while (cursor.moveToNext());
            }

            // Each array is assigned once, which lets the dialog lambda below capture them.
            budgets = budgetNames;
            budgetIDs = listIDs;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_logChooseBudget);
        builder.setItems(budgets, (dialog, which) -> {
            // which indexes both arrays. For example, the third entry stores budgetIDs[2] and
            // shows budgets[2] on the button.
            int selectedID = budgetIDs[which];
            db.setSelectedBudget(selectedID);
            selectedBudgetButton.setText(budgets[which]);
            int selectedType = db.getSelectedType();
            closeSearch();
            showList(selectedType, "");
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void onClickDates(View view) {
        // The stored variant is 1-based, so subtracting one gives the row to pre-check. For
        // example, variant 3 checks row 2. The OK handler stores row + 1 for rows 1 to 5.
        int selected_choice = db.getDateVariant();
        final String[] listItems = getResources().getStringArray(R.array.dateSelector_list);

        AlertDialog.Builder dateBuilder = new AlertDialog.Builder(this);
        dateBuilder.setTitle(R.string.text_choosePeriod);
        // Clicking an item only checks that row; nothing is saved until OK reads the checked
        // position.
        dateBuilder.setSingleChoiceItems(listItems, selected_choice - 1, (dialog, which) -> {

        });
        dateBuilder.setPositiveButton(R.string.btn_prefOK, (dialog, which) -> {

            AlertDialog picker = (AlertDialog) dialog;
            ListView lst = picker.getListView();
            // When no row is checked this is ListView.INVALID_POSITION, which matches no case, so
            // OK then changes nothing.
            int choice = lst.getCheckedItemPosition();
            int selectedType = db.getSelectedType();


            switch (choice) {

                // A custom period is chosen on DateSelectorActivity, started for a result with
                // calling_id 4. This branch does not rebuild the list.
                case 0:
                    isLogged.setAppStatus(true);
                    Intent addDateIntent = new Intent(LogActivity.this, DateSelectorActivity.class);
                    addDateIntent.putExtra("calling_id", 4);
                    startActivityForResult(addDateIntent, 1);
                    break;

                case 1:
                    // Rows 1 to 4 turn date filtering on and store variants 2 to 5, which
                    // populateList turns into this month, last month, this year or last year.
                    db.setDateFilterVar(1);
                    db.setDateVariant(2);
                    closeSearch();
                    showList(selectedType, "");
                    break;

                case 2:
                    db.setDateFilterVar(1);
                    db.setDateVariant(3);
                    closeSearch();
                    showList(selectedType, "");
                    break;

                case 3:
                    db.setDateFilterVar(1);
                    db.setDateVariant(4);
                    closeSearch();
                    showList(selectedType, "");
                    break;

                case 4:
                    db.setDateFilterVar(1);
                    db.setDateVariant(5);
                    closeSearch();
                    showList(selectedType, "");
                    break;

                case 5:
                    // The last row clears the stored dates, turns filtering off and stores variant
                    // 6, so populateList shows the "all transactions" label.
                    db.setDefaultDateFrom("");
                    db.setDefaultDateTo("");
                    db.setDateFilterVar(0);
                    db.setDateVariant(6);
                    closeSearch();
                    showList(selectedType, "");
                    break;
            }

        });
        dateBuilder.setNegativeButton(R.string.text_cancel, (dialog, which) -> {

        });
        dateBuilder.create().show();
    }

    /**
     * Acts only when the view exists and is expanded. Iconifying it and then calling
     * onActionViewCollapsed folds the search field away.
     */
    private void closeSearch() {
        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
            searchView.onActionViewCollapsed();
        }
    }


    /**
     * Every reload goes through this method: it rebuilds, sorts, filters, binds the adapter and
     * re-attaches the row handlers.
     */
    private void showList(int selectedType, String query) {

        ListView l = findViewById(R.id.listview);

        populateList(selectedType);

        // Sorting on the combined date and time string merges the two cursors' rows into one
        // sequence; MapComparatorHelper decides the direction.
        Collections.sort(listRecords, new MapComparatorHelper("recordTimestamp"));


        // Matching is a case-insensitive substring test against the map's values turned into one
        // string, including recordID, recordType and recordTimestamp. For example, the query "2"
        // keeps every expense row, because each carries recordType "2".
        if (!TextUtils.isEmpty(query)) {
            // Removing through the iterator is what lets rows be dropped while the list is being
            // walked; calling listRecords.remove inside the loop would throw
            // ConcurrentModificationException.
            Iterator<HashMap<String, String>> iter = listRecords.iterator();

            while (iter.hasNext()) {
                HashMap<String, String> mapObject = iter.next();
                if (!mapObject.values().toString().toLowerCase().contains(query.toLowerCase())) {
                    iter.remove();
                }
            }
        }

        l.setAdapter(new ListViewAdapter(this, listRecords));
        l.setClickable(true);

        // The record's id and type are read from the clicked map, and the current query goes to
        // the editor so it can be passed back.
        l.setOnItemClickListener((parent, v, position, id) -> {
            rowValue = position;
            HashMap<String, String> listMap = listRecords.get(position);//gets all the meta data with this record

            String itemID = listMap.get("recordID");
            String itemType = listMap.get("recordType");

            rID = Integer.parseInt(itemID);
            rType = Integer.parseInt(itemType);

            editListItem(rID, rType, query);

        });

        // Returning true consumes the long press, so the click listener does not also open the
        // editor.
        l.setOnItemLongClickListener((parent, v, position, id) -> {
            HashMap<String, String> listMap = listRecords.get(position);
            deleteListItem(Integer.parseInt(listMap.get("recordID")), Integer.parseInt(listMap.get("recordType")));
            return true;
        });

    }


    /**
     * Fills listRecords for type 1 or 2. Each map has the display keys "First" to "Fourth" plus
     * recordID, recordType and recordTimestamp, which showList and the click handlers use.
     */
    private void populateList(int selectedType) {

        // Amounts always show two decimals; for example, 12.5 becomes "12.50".
        DecimalFormat precision = new DecimalFormat("0.00");
        listRecords = new ArrayList<>();

        // dDateFilter set to "1" means a period applies; the stored range is read in yyyy-MM-dd
        // form, matching dateFormatterInput.
        String dDateFrom = db.getDateFrom();
        String dDateTo = db.getDateTo();
        String dDateFilter = db.getDateFilterVar();

        SimpleDateFormat dateFormatterInput = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormatter = new SimpleDateFormat(isLogged.getSystemDatePattern());
        Date date = null;
        Date dateFrom = null;
        Date dateTo = null;

        int budgetId = db.getSelectedBudget();

        // The budget's currency id is turned into an ISO code and then a symbol.
        // Currency.getInstance throws IllegalArgumentException for a code it does not know, and
        // getSymbol depends on the default locale.
        int defaultBudgetCurrency = db.getBudgetCurrency(budgetId);
        String defaultBudgetCurrencyCode = db.getCurrencyIso(defaultBudgetCurrency);

        Currency budgetCurrency = Currency.getInstance(defaultBudgetCurrencyCode);
        String defaultCurrencySymbol = budgetCurrency.getSymbol();

        // Stored period unless a preset period overrides it below
        String inputDateFrom = dDateFrom;
        String inputDateTo = dDateTo;
        String outputDateFrom = "";
        String outputDateTo = "";

        TextView infoText = findViewById(R.id.textDateInfo);

        // Variants 2 to 5 replace the stored range with a computed one; any other variant keeps
        // the stored dates.
        if (dDateFilter.equals("1")) {

            switch (db.getDateVariant()) {

                case 2:
                    inputDateFrom = DateHelper.monthsFirstDay();
                    inputDateTo = DateHelper.monthsLastDay();
                    break;

                case 3:
                    inputDateFrom = DateHelper.lastMonthsFirstDay();
                    inputDateTo = DateHelper.lastMonthsLastDay();
                    break;

                case 4:
                    inputDateFrom = DateHelper.yearsFirstDay();
                    inputDateTo = DateHelper.yearsLastDay();
                    break;

                case 5:
                    inputDateFrom = DateHelper.lastYearsFirstDay();
                    inputDateTo = DateHelper.lastYearsLastDay();
                    break;

            }

            try {
                dateFrom = dateFormatterInput.parse(inputDateFrom);
                dateTo = dateFormatterInput.parse(inputDateTo);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            outputDateFrom = dateFormatter.format(dateFrom);
            outputDateTo = dateFormatter.format(dateTo);

            // The period banner shows both ends in the system date pattern.
            infoText.setText(getString(R.string.text_logPeriodFrom) + " " + outputDateFrom + " " + getString(R.string.text_logPeriodTill) + " " + outputDateTo);
            infoText.setBackgroundColor(Color.GREEN);
            infoText.setTextColor(Color.BLACK);

        } else {
            // With filtering off the banner reads "all transactions", but inputDateFrom and
            // inputDateTo still hold the stored values and are passed to the queries below.
            infoText.setText(getString(R.string.text_logPeriodAllTransactions));
            infoText.setBackgroundColor(Color.GREEN);
            infoText.setTextColor(Color.BLACK);
        }


        // Type 1 lists incomes (code 0) followed by transfers with code 3. Rows are tagged "1" and
        // "3", which decide the editor and how deletion works.
        if (selectedType == 1) {

            Cursor cursorIn = null;
            try {
                cursorIn = db.getAllIncomes(budgetId, 0, inputDateFrom, inputDateTo);
                if (cursorIn.moveToFirst()) {
                    do {

                        // Income columns: 0 is the id, 1 the amount, 2 the text shown as "First",
                        // 3 the date, 4 the category id and 5 the time.
                        String amount = precision.format(cursorIn.getDouble(1));
                        String tranDate = cursorIn.getString(3);
                        String tranTime = cursorIn.getString(5);
                        String transactionCategory = db.getCategoryName(cursorIn.getInt(4));
                        String combinedDatetime = tranDate + " " + tranTime;

                        try {
                            date = dateFormatterInput.parse(tranDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            date = null;
                        }
                        // The display date uses the system pattern, while the stored time is
                        // appended unchanged.
                        String myDate = dateFormatter.format(date);

                        String rID = cursorIn.getString(0);

                        HashMap<String, String> map = new HashMap<>();
                        map.put("First", cursorIn.getString(2));
                        map.put("Second", transactionCategory);
                        map.put("Third", amount + " " + defaultCurrencySymbol);
                        map.put("Fourth", myDate + " " + tranTime);
                        map.put("recordID", rID);
                        map.put("recordType", "1");
                        // The raw yyyy-MM-dd date plus the time is kept separately as the sort
                        // key, because the display date's pattern may not sort in order.
                        map.put("recordTimestamp", combinedDatetime);

                        listRecords.add(map);

                    } while (cursorIn.moveToNext());
                }
            } finally {
                if (cursorIn != null) {
                    cursorIn.close();
                }
            }

            Cursor cursorTransfers = null;
            try {
                // In code 3 transfers, column 5 is the budget the money came from and the time
                // sits in column 4, not 5.
                cursorTransfers = db.getAllTransfers(budgetId, 3, inputDateFrom, inputDateTo);
                if (cursorTransfers.moveToFirst()) {
                    do {

                        String amount = precision.format(cursorTransfers.getDouble(1));
                        int fromBudgetID = cursorTransfers.getInt(5);
                        String fromBudgetName = db.getBudgetName(fromBudgetID);
                        // A budget with an empty name is shown with the "non-existing budget"
                        // label instead.
                        if (fromBudgetName == "" || fromBudgetName.isEmpty()) {
                            fromBudgetName = getResources().getString(R.string.text_budgetNonExistingName);
                        }
                        String tranDate = cursorTransfers.getString(3);
                        String tranTime = cursorTransfers.getString(4);
                        String combinedDatetime = tranDate + " " + tranTime;

                        try {
                            date = dateFormatterInput.parse(tranDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            date = null;
                        }
                        String myDate = dateFormatter.format(date);

                        String rID = cursorTransfers.getString(0);

                        HashMap<String, String> map = new HashMap<>();
                        map.put("First", cursorTransfers.getString(2));
                        map.put("Second", getString(R.string.text_transferFrom) + " " + fromBudgetName);
                        map.put("Third", amount + " " + defaultCurrencySymbol);
                        map.put("Fourth", myDate + " " + tranTime);
                        map.put("recordID", rID);
                        map.put("recordType", "3");
                        map.put("recordTimestamp", combinedDatetime);

                        listRecords.add(map);

                    } while (cursorTransfers.moveToNext());
                }
            } finally {
                if (cursorTransfers != null) {
                    cursorTransfers.close();
                }
            }
        }

        // Type 2 lists expenses followed by transfers with code 4, tagged "2" and "4".
        if (selectedType == 2) {

            Cursor cursorExp = null;
            try {
                cursorExp = db.getAllExpenses(budgetId, inputDateFrom, inputDateTo);
                if (cursorExp.moveToFirst()) {
                    do {

                        String transactionCategory = db.getCategoryName(cursorExp.getInt(4));
                        // The category's parent is looked up so the row can show the full path.
                        int parentTransactionID = db.getCategoryParentID(cursorExp.getInt(4));
                        String parentTransactionCategory = db.getCategoryName(parentTransactionID);


                        String amount = precision.format(cursorExp.getDouble(1));
                        String tranDate = cursorExp.getString(3);
                        String tranTime = cursorExp.getString(5);
                        String combinedDatetime = tranDate + " " + tranTime;

                        try {
                            date = dateFormatterInput.parse(tranDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            date = null;
                        }
                        String myDate = dateFormatter.format(date);

                        String rID = cursorExp.getString(0);

                        HashMap<String, String> map = new HashMap<>();
                        map.put("First", cursorExp.getString(2));
                        // For example, a parent category "Home" and a category "Rent" give "Home >
                        // Rent".
                        map.put("Second", parentTransactionCategory + " > " + transactionCategory);
                        map.put("Third", amount + " " + defaultCurrencySymbol);
                        map.put("Fourth", myDate + " " + tranTime);
                        map.put("recordID", rID);
                        map.put("recordType", "2");
                        map.put("recordTimestamp", combinedDatetime);

                        listRecords.add(map);

                    } while (cursorExp.moveToNext());
                }
            } finally {
                if (cursorExp != null) {
                    cursorExp.close();
                }
            }

            Cursor cursorTransfersExp = null;

            try {
                cursorTransfersExp = db.getAllTransfers(budgetId, 4, inputDateFrom, inputDateTo);
                if (cursorTransfersExp.moveToFirst()) {
                    do {

                        String amount = precision.format(cursorTransfersExp.getDouble(1));
                        // In code 4 transfers, column 5 is the budget the money went to.
                        int transferTo = cursorTransfersExp.getInt(5);
                        String transferToName = db.getBudgetName(transferTo);
                        if (transferToName == "" || transferToName.isEmpty()) {
                            transferToName = getResources().getString(R.string.text_budgetNonExistingName);
                        }

                        String tranDate = cursorTransfersExp.getString(3);
                        String tranTime = cursorTransfersExp.getString(4);
                        String combinedDatetime = tranDate + " " + tranTime;

                        try {
                            date = dateFormatterInput.parse(tranDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            date = null;
                        }
                        String myDate = dateFormatter.format(date);

                        String rID = cursorTransfersExp.getString(0);

                        HashMap<String, String> map = new HashMap<>();
                        map.put("First", cursorTransfersExp.getString(2));
                        map.put("Second", getString(R.string.text_transferTo) + " " + transferToName);
                        map.put("Third", amount + " " + defaultCurrencySymbol);
                        map.put("Fourth", myDate + " " + tranTime);
                        map.put("recordID", rID);
                        map.put("recordType", "4");
                        map.put("recordTimestamp", combinedDatetime);

                        listRecords.add(map);
                    } while (cursorTransfersExp.moveToNext());
                }
            } finally {
                if (cursorTransfersExp != null) {
                    cursorTransfersExp.close();
                }
            }
        }
    }


    /**
     * The record type picks the editor: 1 for income, 2 for expense, and 3 or 4 for transfers,
     * which share one screen. Any other type does nothing. Each editor gets "log" as the caller
     * and the current query.
     */
    private void editListItem(int rID, int rType, String query) {
        switch (rType) {

            case 1:
                isLogged.setAppStatus(true);
                Intent editIncomeIntent = new Intent(LogActivity.this, EditIncomeActivity.class);
                editIncomeIntent.putExtra("income_id", rID);
                editIncomeIntent.putExtra("calling_activity", "log");
                editIncomeIntent.putExtra("search_query", query);
                startActivityForResult(editIncomeIntent, 1);
                break;

            case 2:
                isLogged.setAppStatus(true);
                Intent editExpenseIntent = new Intent(LogActivity.this, EditExpenseActivity.class);
                editExpenseIntent.putExtra("expense_id", rID);
                editExpenseIntent.putExtra("calling_activity", "log");
                editExpenseIntent.putExtra("search_query", query);
                startActivityForResult(editExpenseIntent, 1);
                break;

            case 3:
            case 4:
                isLogged.setAppStatus(true);
                Intent editTransferIntent = new Intent(LogActivity.this, EditTransferActivity.class);
                editTransferIntent.putExtra("transfer_id", rID);
                editTransferIntent.putExtra("calling_activity", "log");
                editTransferIntent.putExtra("search_query", query);
                startActivityForResult(editTransferIntent, 1);
                break;

        }
    }

    /**
     * selectedType is read when the dialog is built, and that value is used for the reload after
     * deleting.
     */
    private void deleteListItem(int rID, int rType) {
        int selectedType = db.getSelectedType();


        AlertDialog.Builder listItemAlert = new AlertDialog.Builder(this);
        listItemAlert.setTitle(R.string.text_logDelete);
        listItemAlert.setPositiveButton(R.string.text_logDeleteYes, (dialog, which) -> {

            switch (rType) {

                // Income and expense rows are single records, so one delete is enough.
                case 1:
                case 2:
                    deleteItem(rID);
                    showList(selectedType, "");
                    break;

                case 3:
                case 4:
                    // A transfer has a paired record. Its id is looked up before anything is
                    // deleted, and then both halves are removed.
                    int rID_2 = db.getTransferRelatedID(rID);
                    deleteItem(rID);
                    deleteItem(rID_2);
                    showList(selectedType, "");
                    break;

            }
        });
        listItemAlert.setNegativeButton(R.string.text_logDeleteNo, (dialog, which) -> {
            // do nothing
        });

        listItemAlert.create().show();

    }

    /**
     * A toast appears only when db.deleteItem reports success; a failed delete is silent.
     */
    private void deleteItem(int rowID) {
        Boolean result;

        result = db.deleteItem(rowID);
        if (result) {
            Toast.makeText(getBaseContext(), R.string.text_itemDeleted, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each destination sets the app status to true before starting its screen, and the "records"
     * item starts a new LogActivity. The drawer is closed every time, and returning true marks the
     * item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_dashboard) {
            isLogged.setAppStatus(true);
            Intent dashboardIntent = new Intent(LogActivity.this, MainActivity.class);
            startActivity(dashboardIntent);

        } else if (id == R.id.nav_records) {
            isLogged.setAppStatus(true);
            Intent recordsIntent = new Intent(LogActivity.this, LogActivity.class);
            startActivity(recordsIntent);

        } else if (id == R.id.nav_balance) {
            isLogged.setAppStatus(true);
            Intent reportIntent = new Intent(LogActivity.this, ReportActivity.class);
            startActivity(reportIntent);

        } else if (id == R.id.nav_charts) {
            isLogged.setAppStatus(true);
            Intent chartsIntent = new Intent(LogActivity.this, ChartActivity.class);
            startActivity(chartsIntent);

        } else if (id == R.id.nav_charts_balance) {
            isLogged.setAppStatus(true);
            Intent chartBalanceIntent = new Intent(LogActivity.this, ChartBalanceActivity.class);
            startActivity(chartBalanceIntent);

        } else if (id == R.id.nav_analysis) {
            isLogged.setAppStatus(true);
            Intent analysisIntent = new Intent(LogActivity.this, AnalysisActivity.class);
            startActivity(analysisIntent);

        } else if (id == R.id.action_settings) {
            isLogged.setAppStatus(true);
            Intent prefsIntent = new Intent(LogActivity.this, PrefsActivity.class);
            startActivity(prefsIntent);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The PIN is requested only when the lock status is set and the app status is false.
        if (isLogged.getLockStatus() && !isLogged.getAppStatus()) {
            requestPinCode();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving this screen sets the lock and clears the app status, so the next onStart here
        // asks for the PIN unless the app status is set to true in between.
        isLogged.setLockStatus(true);
        isLogged.setAppStatus(false);
        db.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        getSupportActionBar().setTitle(R.string.text_records);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        db.close();
    }

    /**
     * onRestart runs before onStart, so the database closed in onStop is open again before
     * onStart's PIN check calls db.getPasswordValue.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        db.open();
    }

    /**
     * Back always opens MainActivity as a new start instead of finishing this screen.
     */
    @Override
    public void onBackPressed() {
        isLogged.setAppStatus(true);
        Intent returnToDashboard = new Intent(LogActivity.this, MainActivity.class);
        startActivity(returnToDashboard);
    }

    /**
     * Acts only while the "switch_pincode" preference is on. An empty stored password turns that
     * preference and "passOnPref" off, written synchronously with commit, instead of showing the
     * lock screen. Otherwise PinCodeActivity is started with calling_activity 2.
     */
    public void requestPinCode() {

        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (appPreferences.getBoolean("switch_pincode", false)) {

            if (db.getPasswordValue().equals("")) {
                SharedPreferences.Editor editor = appPreferences.edit();
                editor.putBoolean("switch_pincode", false);
                editor.putBoolean("passOnPref", false);
                editor.commit();
            } else {
                Intent lockScreenIntent = new Intent(LogActivity.this, PinCodeActivity.class);
                lockScreenIntent.putExtra("calling_activity", 2);
                startActivity(lockScreenIntent);
            }
        }

    }
}
