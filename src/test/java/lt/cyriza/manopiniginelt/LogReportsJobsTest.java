/*
 * Fills one budget with a fixed set of incomes, expenses and linked transfers, then opens the log,
 * balance report, analysis and period screens from the dashboard drawer and reads what they show.
 * Each test starts from firstStart and inserts records straight through DBAdapter, so no screen is
 * involved in entering data. Screens are reached by tapping a drawer item and then building
 * whatever activity the previous one started. The selections, periods and items are chosen by
 * tapping the latest alert dialog. Lists are read back through their adapters' Map items rather
 * than through drawn views.
 */
package lt.cyriza.manopiniginelt;

import static lt.cyriza.manopiniginelt.JobSteps.firstStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Records log, balance report, charts, analysis and period choice, each opened from the drawer.
 * Records of the main budget: incomes Wage 1000 (today 08:00) and Gift 50 (last year); expenses
 * Bread 20 (first group) and Rent 300 (second group), both today; transfers Move 100 to Savings
 * (today 12:00) and Back 30 from Savings (today 13:00).
 */
@RunWith(RobolectricTestRunner.class)
public class LogReportsJobsTest {
    /**
     * Date strings in the form the records use, so inserted rows land on the current day.
     */
    private final String today = DateHelper.todayIS();
    /**
     * The current year as a number, used to build last year's date and the custom period bounds.
     */
    private final int year = Integer.parseInt(DateHelper.currentYear());
    private MainActivity main;
    private DBAdapter db;
    private int home;
    private int savings;
    private String[] groups;

    @Before
    public void startAppAndEnterRecords() {
        main = firstStart();
        groups = main.getResources().getStringArray(R.array.initGroups);

        db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        home = db.getDefaultBudget();
        // A second budget that serves only as the other side of the transfers.
        savings = (int) db.insertBudget("Savings", "0", db.getDefaultCurrency(), "1");
        int[] income = ids(db.getCategories(home, 1));
        int[] group = ids(db.getCategories(home, 2));
        db.insertIncome("1000.0", "Wage", income[0], today, "08:00", home);
        // Dated last year, so the period filters exclude it while the default period still shows
        // it.
        db.insertIncome("50.0", "Gift", income[1], (year - 1) + "-06-15", "10:00", home);
        db.insertExpense("20.0", "Bread", ids(db.getExpenseSubCats(group[0]))[0], today, "09:00", home);
        db.insertExpense("300.0", "Rent", ids(db.getExpenseSubCats(group[1]))[0], today, "07:00", home);
        // Main budget balance after all records: 1000 + 50 − 20 − 300 − 100 + 30 = 660, the last
        // figure the balance report shows.
        transfer("100.0", "Move", home, savings, "12:00");
        transfer("30.0", "Back", savings, home, "13:00");
    }

    @Test
    public void recordsLogShowsTypeBudgetAndPeriodNewestFirst() {
        LogActivity log = open(LogActivity.class, R.id.nav_records).get();
        assertEquals("Income", text(log, R.id.logCatType));
        // Income view includes the incoming transfer; newest first gives Back (13:00 today), Wage
        // (08:00 today), Gift (last year).
        assertEquals(List.of("Back", "Wage", "Gift"), rows(log));
        assertEquals("Transfer from Savings", second(log, 0));

        log.findViewById(R.id.logCatType).performClick();
        // Item 1 of the type dialog switches to outgoing records: Move (12:00), Bread (09:00),
        // Rent (07:00).
        clickItem(1);
        assertEquals(List.of("Move", "Bread", "Rent"), rows(log));
        assertEquals("Transfer to Savings", second(log, 0));

        log.findViewById(R.id.logBudgets).performClick();
        // With Savings chosen and the type still outgoing, only Back leaves Savings, shown with
        // the budget it went to.
        clickItem(1);
        assertEquals("Savings", text(log, R.id.logBudgets));
        assertEquals(List.of("Back"), rows(log));
        assertEquals("Transfer to Main budget", second(log, 0));

        log.findViewById(R.id.logBudgets).performClick();
        clickItem(0);
        log.findViewById(R.id.logCatType).performClick();
        clickItem(0);
        // The fourth period entry drops last year's Gift while keeping today's records.
        choosePeriod(log, 3);
        assertEquals(List.of("Back", "Wage"), rows(log));
        assertTrue(text(log, R.id.textDateInfo).startsWith("From "));
    }

    @Test
    public void recordWithoutATimeIsSortedByItsDate() {
        db.insertIncome("5.0", "Tips", ids(db.getCategories(home, 1))[0], (year - 1) + "-07-01", "", home);
        // Tips has an empty time yet lands between today's Wage and Gift from June, so an untimed
        // record is ordered by its date alone.
        assertEquals(List.of("Back", "Wage", "Tips", "Gift"), rows(open(LogActivity.class, R.id.nav_records).get()));
    }

    @Test
    public void searchNarrowsTheLogAndAnEditKeepsTheQuery() {
        ActivityController<LogActivity> controller = open(LogActivity.class, R.id.nav_records);
        // Delivers the search as a new intent to the running log; the lowercase query still
        // matches Wage.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "wag"));
        LogActivity log = controller.get();
        assertEquals(List.of("Wage"), rows(log));

        ListView list = log.findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        EditIncomeActivity editor = next(log, EditIncomeActivity.class).get();
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.itemSaveIcon));
        // Saving the edit returns to a log that is still narrowed to the same query.
        assertEquals(List.of("Wage"), rows(next(editor, LogActivity.class).get()));
    }

    @Test
    public void longPressDeletesBothRowsOfATransfer() {
        LogActivity log = open(LogActivity.class, R.id.nav_records).get();
        ListView list = log.findViewById(R.id.listview);
        // Row 0 of the default income view is Back, the incoming half of the Savings-to-main
        // transfer.
        list.getChildAt(0).performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(log.getString(R.string.text_logDelete), shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("Wage", "Gift"), rows(log));
        // The outgoing half in Savings is gone too, while Move's incoming half in Savings (type 3)
        // is left.
        try (Cursor c = db.getAllTransfers(savings, 4, null, null)) {
            assertEquals(0, c.getCount());
        }
        try (Cursor c = db.getAllTransfers(savings, 3, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void balanceReportShowsPeriodAndTotalBalance() {
        ReportActivity report = open(ReportActivity.class, R.id.nav_balance).get();
        // Period income 1050 = 1000 + 50, expenses 320 = 20 + 300, difference 730, a blank
        // separator row, then total balance 660; transfers count in neither period total.
        assertEquals(List.of("1050.00", "320.00", "730.00", "", "660.00"), amounts(report));

        choosePeriod(report, 3);
        // Without Gift: income 1000, difference 1000 − 320 = 680, while the total balance stays
        // 660.
        assertEquals(List.of("1000.00", "320.00", "680.00", "", "660.00"), amounts(report));
    }

    @Test
    public void analysisShowsCategorySharesAndExpandsAGroup() {
        AnalysisActivity analysis = open(AnalysisActivity.class, R.id.nav_analysis).get();
        analysis.findViewById(R.id.menuTypes).performClick();
        // Item 1 of the type dialog switches the analysis to expense groups.
        clickItem(1);
        ExpandableListView list = analysis.findViewById(R.id.listview2);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // One row per group plus a final total row.
        assertEquals(groups.length + 1, adapter.getGroupCount());
        View rent = adapter.getGroupView(1, false, null, list);
        assertEquals("300.00 €", ((TextView) rent.findViewById(R.id.secondCol)).getText().toString());
        View total = adapter.getGroupView(groups.length, false, null, list);
        assertEquals("320.00 €", ((TextView) total.findViewById(R.id.secondCol)).getText().toString());
        int margin = (int) (3 * analysis.getResources().getDisplayMetrics().density);
        int full = analysis.getResources().getDisplayMetrics().widthPixels - 2 * margin;
        // The bar spans the screen less a 3 dp margin on each side, scaled by the group's share:
        // 300 / 320 = 93.75 %, which the integer arithmetic truncates to 93.
        assertEquals(full * 93 / 100, rent.findViewById(R.id.percentageBackground).getLayoutParams().width);

        // Tapping group 0 expands it, and its first child is the Bread expense.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(list.isGroupExpanded(0));
        View bread = adapter.getChildView(0, 0, false, null, list);
        assertEquals("20.00 €", ((TextView) bread.findViewById(R.id.secondCol)).getText().toString());
    }

    @Test
    public void customPeriodIsStoredOnOkAndLeftOnCancel() {
        ReportActivity report = open(ReportActivity.class, R.id.nav_balance).get();
        clickButton(report, R.string.text_choosePeriod);
        AlertDialog periods = ShadowAlertDialog.getLatestAlertDialog();
        // Six period choices; entry 0 leads to the custom date selector.
        assertEquals(6, periods.getListView().getCount());
        DateSelectorActivity selector = pickCustom(report, periods);
        // DatePickerDialog months are zero-based, so 0 is January and 11 is December.
        setDate(selector, R.id.datebutton1, year, 0, 1);
        setDate(selector, R.id.datebutton2, year, 11, 31);
        clickButton(selector, R.string.btn_prefOK);
        // OK stores both bounds in yyyy-MM-dd form.
        assertEquals(year + "-01-01", db.getDateFrom());
        assertEquals(year + "-12-31", db.getDateTo());
        ReportActivity shown = next(selector, ReportActivity.class).get();
        // A whole-year custom period gives the same figures as the fourth preset entry.
        assertEquals(List.of("1000.00", "320.00", "680.00", "", "660.00"), amounts(shown));
        String period = text(shown, R.id.textDateInfo);

        clickButton(shown, R.string.text_choosePeriod);
        DateSelectorActivity again = pickCustom(shown, ShadowAlertDialog.getLatestAlertDialog());
        setDate(again, R.id.datebutton1, year - 1, 0, 1);
        // Cancel returns to the report with the earlier period, and the stored start date stays as
        // it was.
        clickButton(again, R.string.text_cancel);
        assertEquals(period, text(next(again, ReportActivity.class).get(), R.id.textDateInfo));
        assertEquals(year + "-01-01", db.getDateFrom());
    }

    @Test
    public void customPeriodStartingAfterItsEndIsRefused() {
        LogActivity log = open(LogActivity.class, R.id.nav_records).get();
        clickButton(log, R.string.text_choosePeriod);
        DateSelectorActivity selector = pickCustom(log, ShadowAlertDialog.getLatestAlertDialog());
        // Start 2 June after end 1 June is refused with a toast, nothing is started, and the
        // stored start date remains empty.
        setDate(selector, R.id.datebutton1, year, 5, 2);
        setDate(selector, R.id.datebutton2, year, 5, 1);
        clickButton(selector, R.string.btn_prefOK);
        assertEquals(selector.getString(R.string.text_dateIllegal), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(selector).getNextStartedActivity());
        assertEquals("", db.getDateFrom());
    }

    // ---- helpers ----

    private static int[] ids(Cursor c) {
        // Reads column 0 of each row into an array and always closes the cursor; an empty cursor
        // gives an empty array.
        try {
            int[] ids = new int[c.getCount()];
            for (int i = 0; c.moveToPosition(i); i++) ids[i] = c.getInt(0);
            return ids;
        } finally {
            c.close();
        }
    }

    /** The two linked rows TransferActivity writes for a transfer. */
    private void transfer(String amount, String note, int from, int to, String time) {
        // The receiving side is written first as type 3 with the destination budget first, the
        // sending side as type 4 with the source budget first.
        long in = db.insertTransfer(amount, note, today, time, to, from, "3");
        long out = db.insertTransfer(amount, note, today, time, from, to, "4");
        // Each row then points at the other, which is what lets a delete or edit of one half reach
        // both.
        db.updateTransferID(in, out);
        db.updateTransferID(out, in);
    }

    /**
     * Fires the drawer item on the dashboard and builds the activity that it started.
     */
    private <T extends Activity> ActivityController<T> open(Class<T> screen, int drawerItem) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        return next(main, screen);
    }

    /**
     * Fails when the last started activity is not of the expected class; the controller is
     * returned so a test can deliver further intents to it.
     */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Lets work that the new screen posted during setup run before the test reads its views.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static void clickItem(int index) {
        // Clicks an item in whichever alert dialog opened last, so a dialog must have just been
        // opened by the test.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        ShadowLooper.idleMainLooper();
    }

    private static void choosePeriod(Activity screen, int index) {
        clickButton(screen, R.string.text_choosePeriod);
        clickItem(index);
        // The period dialog needs its positive button to apply the chosen entry.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static DateSelectorActivity pickCustom(Activity screen, AlertDialog periods) {
        // Item 0 is the custom period; confirming it starts DateSelectorActivity from the given
        // screen.
        shadowOf(periods).clickOnItem(0);
        periods.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return next(screen, DateSelectorActivity.class).get();
    }

    /**
     * The month is zero-based as DatePickerDialog expects.
     */
    private static void setDate(Activity selector, int button, int y, int m, int d) {
        selector.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        // Assumes the button tap opened a DatePickerDialog as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(y, m, d);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void clickButton(Activity screen, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window for views showing the string's text, then clicks the first one
        // that is a Button.
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(text), View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button) {
                v.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no button " + screen.getString(text));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Map<?, ?> row(LogActivity log, int i) {
        // Log adapter items are maps; the description sits under "First" and the second line under
        // "Second".
        return (Map<?, ?>) ((ListView) log.findViewById(R.id.listview)).getAdapter().getItem(i);
    }

    /** The description of each log row, top down. */
    private static List<String> rows(LogActivity log) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ((ListView) log.findViewById(R.id.listview)).getAdapter().getCount(); i++) {
            rows.add((String) row(log, i).get("First"));
        }
        return rows;
    }

    private static String second(LogActivity log, int i) {
        return (String) row(log, i).get("Second");
    }

    /** The amounts of the report rows, without the currency symbol. */
    private static List<String> amounts(ReportActivity report) {
        ListAdapter adapter = ((ListView) report.findViewById(R.id.listview_report1)).getAdapter();
        List<String> amounts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Report amounts sit under "Second" with a euro sign, which is stripped so the values
            // compare as plain numbers.
            amounts.add(((Map<?, ?>) adapter.getItem(i)).get("Second").toString().replace("€", "").trim());
        }
        return amounts;
    }
}
