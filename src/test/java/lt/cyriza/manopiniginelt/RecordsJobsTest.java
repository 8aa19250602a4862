/*
 * Walks the main user tasks through real screens: first run and later launch, the dashboard,
 * adding, editing and deleting expenses, incomes and transfers, creating budgets, and refusals of
 * invalid input. Each test opens its own DBAdapter before it runs and closes it afterwards, and
 * uses it both to insert fixtures and to check rows with raw SQL. Amounts are typed through each
 * screen's calculator dialog, spinners are set directly and menu actions are called through
 * onOptionsItemSelected, with the main looper idled after each step. A freshly built MainActivity
 * is used whenever a test needs the dashboard to read the database again.
 */
package lt.cyriza.manopiniginelt;

import static lt.cyriza.manopiniginelt.JobSteps.firstStart;
import static lt.cyriza.manopiniginelt.JobSteps.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {

    /**
     * Button ids in digit order, so a digit character minus '0' indexes its button.
     */
    private static final int[] KEYS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3,
            R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
    /**
     * The current year and month followed by a dash; tests append a two-digit day to place records
     * in the current month.
     */
    private final String month = new SimpleDateFormat("yyyy-MM-").format(Calendar.getInstance().getTime());
    private DBAdapter db;

    /**
     * A fresh connection for each test, closed again in close.
     */
    @Before
    public void open() {
        db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
    }

    @After
    public void close() {
        db.close();
    }

    // ---- helpers: use the calculator, spinners and menus

    private void enterAmount(Activity a, int field, String amount) {
        AlertDialog calc = ShadowAlertDialog.getLatestAlertDialog();
        // An open calculator that has an Insert button is reused; otherwise the field is tapped to
        // open one.
        if (calc == null || !calc.isShowing() || calc.findViewById(R.id.buttonInsert) == null) {
            a.findViewById(field).performClick();
            calc = ShadowAlertDialog.getLatestAlertDialog();
        }
        // Clearing first stops the keys from being appended to a value already in the calculator.
        calc.findViewById(R.id.buttonClear).performClick();
        for (char ch : amount.toCharArray()) {
            // Only digits and '.' are handled; any other character gives an index outside KEYS and
            // throws.
            calc.findViewById(ch == '.' ? R.id.buttonDot : KEYS[ch - '0']).performClick();
        }
        calc.findViewById(R.id.buttonInsert).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // Idling lets the spinner's selection listener run, which may refill dependent spinners.
        ShadowLooper.idleMainLooper();
    }

    private void menu(Activity a, int item) {
        // Calls the handler directly with a fake item instead of opening the options menu.
        a.onOptionsItemSelected(new RoboMenuItem(item));
        ShadowLooper.idleMainLooper();
    }

    private String row(Activity a, int list, int position, int text) {
        ListView lv = a.findViewById(list);
        // Builds a new view for the position through the adapter, so rows need not be laid out on
        // screen.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(text)).getText().toString().trim();
    }

    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private int count(String sql) {
        // Uses the adapter's underlying database; the query must return one row whose first column
        // is an integer.
        try (Cursor c = db.db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Creates a budget on the create-budget screen, as the budget manager's "new" item opens it. */
    private void createBudget(String name, String iso, String balance, String rate) {
        // Built without extras, as a plain start of the create screen.
        CreateBudgetActivity create = Robolectric.buildActivity(CreateBudgetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateBudgetActivity.class)).setup().get();
        ((TextView) create.findViewById(R.id.editCB1)).setText(name);
        Spinner currency = create.findViewById(R.id.spinnerCreateCurrency);
        for (int i = 0; i < currency.getCount(); i++) {
            // The loop does not stop at a match, so if several labels start with the ISO code and
            // a space, the last one is selected.
            if (currency.getItemAtPosition(i).toString().startsWith(iso + " ")) select(create, R.id.spinnerCreateCurrency, i);
        }
        // A null balance or rate leaves that field as the screen fills it.
        if (balance != null) enterAmount(create, R.id.editCB2, balance);
        if (rate != null) enterAmount(create, R.id.editCB4, rate);
        // Saving must produce the created toast, otherwise the test fails here.
        menu(create, R.id.itemAddIcon);
        assertEquals(str(R.string.text_accountCreated), ShadowToast.getTextOfLatestToast());
    }

    // ---- 1. first run, later launch

    @Test
    public void laterLaunchShowsTheSplashThenTheDashboardWithoutSetup() {
        // The defaults asserted next, EUR and locale value 2, are what the setup dialog's
        // preselected answers store.
        firstStart();
        assertEquals("EUR", db.getCurrencyIso(db.getDefaultCurrency()));
        assertEquals(2, db.getDefaultLocale());
        AlertDialog setup = ShadowAlertDialog.getLatestAlertDialog();

        InitActivity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
        // A second launch shows no new setup dialog, so the latest dialog is still the one from
        // the first run.
        assertSame(setup, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Moving the clock on by one second lets the splash's delayed hand-over run, after which
        // it has finished and started the dashboard.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        MainActivity main = follow(splash, MainActivity.class);
        assertEquals(1, ((Spinner) main.findViewById(R.id.spinnerMain)).getCount());
    }

    // ---- 2. dashboard

    @Test
    public void dashboardShowsMonthTotalsCapitalFiveNewestAndOpensEveryScreen() {
        firstStart();
        int budget = db.getDefaultBudget();
        // Income of 100 on day 01 and five expenses of 30 on day 02 at 11:00 to 15:00.
        db.insertIncome("100", "Salary", (int) firstCategory(budget, 1), month + "01", "08:00", budget);
        for (int i = 1; i <= 5; i++) {
            db.insertExpense("30", "Shop " + i, (int) firstSub(budget), month + "02", "1" + i + ":00", budget);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();

        // Month income 100, expenses 5 × 30 = 150, and difference 100 − 150 = −50.
        assertEquals("100.00 €", row(main, R.id.listview_main1, 0, R.id.SecondText));
        assertEquals("150.00 €", row(main, R.id.listview_main1, 1, R.id.SecondText));
        assertEquals("-50.00 €", row(main, R.id.listview_main1, 2, R.id.SecondText));
        TextView capital = main.findViewById(R.id.textTotalBudget);
        assertEquals("-50.00 €", capital.getText().toString());
        // A negative capital is drawn in red.
        assertEquals(Color.RED, capital.getCurrentTextColor());

        ListView log = main.findViewById(R.id.listview_log);
        // The newest five records fill the log, newest first, so Shop 5 (15:00) is on top and Shop
        // 1 last, while the Salary record falls off.
        assertEquals(5, log.getAdapter().getCount());
        assertEquals("Shop 5", row(main, R.id.listview_log, 0, R.id.FirstText));
        assertEquals("Shop 1", row(main, R.id.listview_log, 4, R.id.FirstText));
        log.performItemClick(log.getAdapter().getView(0, null, log), 0, 0);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditExpenseActivity.class.getName(), edit.getComponent().getClassName());
        // Shop 5 is the sixth record inserted, after Salary and Shops 1 to 4, so its id is 6.
        assertEquals(6, edit.getIntExtra("expense_id", 0));

        int[] fabs = {R.id.fab1, R.id.fab2, R.id.fab3};
        Class<?>[] entry = {ExpenseActivity.class, IncomeActivity.class, TransferActivity.class};
        // The three buttons open the expense, income and transfer screens in that order.
        for (int i = 0; i < 3; i++) {
            main.findViewById(fabs[i]).performClick();
            assertEquals(entry[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        int[] items = {R.id.nav_records, R.id.nav_balance, R.id.nav_charts, R.id.nav_charts_balance, R.id.nav_analysis, R.id.action_settings};
        Class<?>[] screens = {LogActivity.class, ReportActivity.class, ChartActivity.class, ChartBalanceActivity.class, AnalysisActivity.class, PrefsActivity.class};
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Each drawer item is checked against the screen it starts, one pair per index.
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void allBudgetsEntryConvertsEachBudgetByItsRate() {
        MainActivity main = firstStart();
        // A USD budget with balance 100 and rate 2.
        createBudget("Dollars", "USD", "100", "2");
        // Rebuilt so the spinner lists the new budget: main, Dollars, and the all-budgets entry at
        // position 2.
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Spinner spinner = main.findViewById(R.id.spinnerMain);
        assertEquals(3, spinner.getCount());
        // Position 1 makes Dollars current, so the income goes into it.
        select(main, R.id.spinnerMain, 1);
        main.findViewById(R.id.fab2).performClick();
        IncomeActivity income = follow(main, IncomeActivity.class);
        enterAmount(income, R.id.editIncome1, "40");
        menu(income, R.id.itemAddIcon);
        main = follow(income, MainActivity.class);

        select(main, R.id.spinnerMain, 2);
        assertTrue(((Spinner) main.findViewById(R.id.spinnerMain)).getSelectedItem().toString().startsWith(str(R.string.textAllAccounts)));
        // All-budgets figures divide by the rate: income 40 / 2 = 20 and capital (100 + 40) / 2 =
        // 70, the main budget adding 0.
        assertEquals("20.00 €", row(main, R.id.listview_main1, 0, R.id.SecondText));
        TextView capital = main.findViewById(R.id.textTotalBudget);
        assertEquals("70.00 €", capital.getText().toString());
        // A positive capital is drawn in this green.
        assertEquals(Color.parseColor("#009900"), capital.getCurrentTextColor());
        // In the combined view each log row names its budget.
        assertEquals("Dollars", row(main, R.id.listview_log, 0, R.id.FifthText));
    }

    // ---- 3. and 4. add an expense, an income

    @Test
    public void addExpenseThroughCalculatorSpinnersAndPickers() {
        MainActivity main = firstStart();
        int budget = db.getDefaultBudget();
        main.findViewById(R.id.fab1).performClick();
        ExpenseActivity expense = follow(main, ExpenseActivity.class);
        String[] groups = expense.getResources().getStringArray(R.array.initGroups);
        String[] subs = expense.getResources().getStringArray(R.array.initExCat2);

        enterAmount(expense, R.id.editExpense1, "12.5");
        // The field keeps the typed text; two-decimal formatting only appears in the lists.
        assertEquals("12.5", ((TextView) expense.findViewById(R.id.editExpense1)).getText().toString());
        select(expense, R.id.spinner2, 1);
        Spinner sub = expense.findViewById(R.id.spinner3);
        // Choosing group 1 refills the subcategory spinner with that group's initExCat2 entries.
        assertEquals(subs.length, sub.getCount());
        select(expense, R.id.spinner3, 1);
        assertEquals(subs[1], sub.getSelectedItem().toString());

        Calendar now = Calendar.getInstance();
        expense.findViewById(R.id.buttonDate).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 3);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Day 3 of the current month, formatted with the application's own date pattern for
        // comparison.
        now.set(Calendar.DAY_OF_MONTH, 3);
        String shown = new SimpleDateFormat(((isLoggedApplication) expense.getApplication()).getSystemDatePattern()).format(now.getTime());
        assertEquals(shown, ((TextView) expense.findViewById(R.id.buttonDate)).getText().toString());
        expense.findViewById(R.id.buttonTime).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The time button shows hours and minutes zero-padded.
        assertEquals("09:05", ((TextView) expense.findViewById(R.id.buttonTime)).getText().toString());
        ((TextView) expense.findViewById(R.id.editExpense2)).setText("Bread");

        menu(expense, R.id.itemAddIcon);
        assertEquals(str(R.string.text_recordSaved), ShadowToast.getTextOfLatestToast());
        main = follow(expense, MainActivity.class);
        assertEquals("Bread", row(main, R.id.listview_log, 0, R.id.FirstText));
        // The log row shows group and subcategory joined by " > ".
        assertEquals(groups[1] + " > " + subs[1], row(main, R.id.listview_log, 0, R.id.SecondText));
        assertEquals("12.50 €", row(main, R.id.listview_log, 0, R.id.ThirdText));
        assertTrue(row(main, R.id.listview_log, 0, R.id.FourthText).endsWith(shown + " 09:05"));
        assertEquals("12.50 €", row(main, R.id.listview_main1, 1, R.id.SecondText));
        // The database keeps the date as year-month-day regardless of the display pattern, with
        // type 2 marking an expense.
        assertEquals(1, count("SELECT count(*) FROM records WHERE rec_type=2 AND rec_size=12.5 AND rec_timestamp='"
                + month + "03' AND rec_budget1_id=" + budget));
    }

    @Test
    public void expenseWithZeroAmountIsRefused() {
        MainActivity main = firstStart();
        main.findViewById(R.id.fab1).performClick();
        ExpenseActivity expense = follow(main, ExpenseActivity.class);
        enterAmount(expense, R.id.editExpense1, "0");
        menu(expense, R.id.itemAddIcon);
        // A zero amount gives the toast, keeps the screen open and writes nothing.
        assertEquals(str(R.string.text_incZeroError), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(expense).getNextStartedActivity());
        assertEquals(0, count("SELECT count(*) FROM records"));
    }

    @Test
    public void addIncome() {
        MainActivity main = firstStart();
        String[] incomeCats = main.getResources().getStringArray(R.array.initIncCat);
        main.findViewById(R.id.fab2).performClick();
        IncomeActivity income = follow(main, IncomeActivity.class);
        enterAmount(income, R.id.editIncome1, "250");
        select(income, R.id.spinner1, 1);
        ((TextView) income.findViewById(R.id.editIncome2)).setText("Bonus");
        menu(income, R.id.itemAddIcon);
        assertEquals(str(R.string.text_recordSaved), ShadowToast.getTextOfLatestToast());
        main = follow(income, MainActivity.class);
        assertEquals("Bonus", row(main, R.id.listview_log, 0, R.id.FirstText));
        // Position 1 of the income spinner maps to the second initIncCat entry, shown as the row's
        // second line.
        assertEquals(incomeCats[1], row(main, R.id.listview_log, 0, R.id.SecondText));
        assertEquals("250.00 €", row(main, R.id.listview_main1, 0, R.id.SecondText));
        assertEquals("250.00 €", ((TextView) main.findViewById(R.id.textTotalBudget)).getText().toString());
    }

    // ---- 5. transfer

    @Test
    public void transferWritesTwoLinkedRecordsConvertedByTheRates() {
        MainActivity main = firstStart();
        // Two USD budgets with rates 2 and 4, so they share a currency but convert differently.
        createBudget("Cash USD", "USD", null, "2");
        createBudget("Card USD", "USD", null, "4");
        main.findViewById(R.id.fab3).performClick();
        TransferActivity transfer = follow(main, TransferActivity.class);
        // Spinner positions 1 and 2 pick the two new budgets as source and destination.
        select(transfer, R.id.spinner1, 1);
        select(transfer, R.id.spinner2, 2);
        enterAmount(transfer, R.id.editTransfer, "10");
        menu(transfer, R.id.itemAddIcon);
        assertEquals(str(R.string.text_recordSaved), ShadowToast.getTextOfLatestToast());
        follow(transfer, MainActivity.class);
        int from = db.getBudgetIdAt(1), to = db.getBudgetIdAt(2);
        // Ordering by type puts the receiving row (type 3) first and the sending row (type 4)
        // second.
        try (Cursor c = db.db.rawQuery("SELECT rec_id, rec_size, rec_budget1_id, rec_budget2_id, rec_type, rec_related_id FROM records ORDER BY rec_type", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            int inId = c.getInt(0), inRel = c.getInt(5);
            // 10 from the rate-2 budget arrives as 10 / 2 × 4 = 20 in the rate-4 budget.
            assertEquals(20.0, c.getDouble(1), 0.001);
            assertEquals(to, c.getInt(2));
            assertEquals(from, c.getInt(3));
            c.moveToNext();
            assertEquals(10.0, c.getDouble(1), 0.001);
            assertEquals(from, c.getInt(2));
            assertEquals(4, c.getInt(4));
            // Each row's related id holds the other row's id.
            assertEquals(c.getInt(0), inRel);
            assertEquals(inId, c.getInt(5));
        }
    }

    @Test
    public void transferToTheSameBudgetIsRefused() {
        MainActivity main = firstStart();
        main.findViewById(R.id.fab3).performClick();
        TransferActivity transfer = follow(main, TransferActivity.class);
        // With only one budget, both spinners point at it and saving is refused with a dialog.
        enterAmount(transfer, R.id.editTransfer, "5");
        menu(transfer, R.id.itemAddIcon);
        assertEquals(str(R.string.text_traAccountsMatch), dialogMessage());
        assertEquals(0, count("SELECT count(*) FROM records"));
    }

    @Test
    public void transferBetweenCurrenciesIsRefused() {
        MainActivity main = firstStart();
        createBudget("Dollars", "USD", null, "2");
        main.findViewById(R.id.fab3).performClick();
        TransferActivity transfer = follow(main, TransferActivity.class);
        // With the spinners left as they open, the pair chosen differs in currency, and saving is
        // refused with a dialog.
        enterAmount(transfer, R.id.editTransfer, "5");
        menu(transfer, R.id.itemAddIcon);
        assertEquals(str(R.string.text_traAccountsCurrencyMismatch), dialogMessage());
        assertEquals(0, count("SELECT count(*) FROM records"));
    }

    // ---- 6. edit and delete

    private <T extends Activity> T openNewest(Class<T> screen) {
        // A new dashboard reads the current records, and its top log row opens the editor for the
        // newest record.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        ListView log = main.findViewById(R.id.listview_log);
        log.performItemClick(log.getAdapter().getView(0, null, log), 0, 0);
        return follow(main, screen);
    }

    private void deleteAndReturn(Activity edit) {
        // The delete must be confirmed in a dialog before the record goes, with a toast after.
        menu(edit, R.id.itemDeleteIcon);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(str(R.string.text_itemDeleted), ShadowToast.getTextOfLatestToast());
        MainActivity main = follow(edit, MainActivity.class);
        // An empty log afterwards assumes the test held only the record or transfer pair being
        // deleted.
        assertEquals(0, ((ListView) main.findViewById(R.id.listview_log)).getAdapter().getCount());
    }

    @Test
    public void editAndDeleteAnExpense() {
        firstStart();
        int budget = db.getDefaultBudget();
        // The next subcategory id after the first, relying on the seeded subcategory ids being
        // consecutive.
        long sub = firstSub(budget) + 1;
        db.insertExpense("12.5", "Bread", (int) sub, month + "02", "10:00", budget);
        EditExpenseActivity edit = openNewest(EditExpenseActivity.class);
        assertEquals("12.5", ((TextView) edit.findViewById(R.id.editExpense1)).getText().toString());
        enterAmount(edit, R.id.editExpense1, "20");
        ((TextView) edit.findViewById(R.id.editExpense2)).setText("Milk");
        menu(edit, R.id.itemSaveIcon);
        assertEquals(str(R.string.text_recordUpdated), ShadowToast.getTextOfLatestToast());
        MainActivity main = follow(edit, MainActivity.class);
        assertEquals("Milk", row(main, R.id.listview_log, 0, R.id.FirstText));
        assertEquals("20.00 €", row(main, R.id.listview_log, 0, R.id.ThirdText));
        // The edit changes amount and note but keeps the category.
        assertEquals(1, count("SELECT count(*) FROM records WHERE rec_size=20 AND rec_cat_id=" + sub));

        deleteAndReturn(openNewest(EditExpenseActivity.class));
    }

    @Test
    public void editAndDeleteAnIncome() {
        firstStart();
        int budget = db.getDefaultBudget();
        long cat = firstCategory(budget, 1);
        db.insertIncome("100", "Salary", (int) cat, month + "02", "10:00", budget);
        EditIncomeActivity edit = openNewest(EditIncomeActivity.class);
        enterAmount(edit, R.id.editIncome1, "120");
        select(edit, R.id.spinner1, 1);
        menu(edit, R.id.itemSaveIcon);
        assertEquals(str(R.string.text_recordUpdated), ShadowToast.getTextOfLatestToast());
        MainActivity main = follow(edit, MainActivity.class);
        assertEquals("120.00 €", row(main, R.id.listview_main1, 0, R.id.SecondText));
        // Position 1 of the income spinner is expected to map to the id after the first income
        // category.
        assertEquals(1, count("SELECT count(*) FROM records WHERE rec_size=120 AND rec_cat_id=" + (cat + 1)));

        deleteAndReturn(openNewest(EditIncomeActivity.class));
    }

    @Test
    public void editAndDeleteATransferChangesBothRows() {
        firstStart();
        int a = db.getDefaultBudget();
        createBudget("Savings", "EUR", null, null);
        int b = db.getBudgetIdAt(1);
        // Writes a transfer pair the way the transfer screen does, so the editor can find both
        // halves.
        long in = db.insertTransfer("30", "Move", month + "02", "10:00", b, a, "3");
        long out = db.insertTransfer("30", "Move", month + "02", "10:00", a, b, "4");
        db.updateTransferID(in, out);
        db.updateTransferID(out, in);
        EditTransferActivity edit = openNewest(EditTransferActivity.class);
        enterAmount(edit, R.id.editTransfer, "7");
        menu(edit, R.id.itemSaveIcon);
        assertEquals(str(R.string.text_recordUpdated), ShadowToast.getTextOfLatestToast());
        follow(edit, MainActivity.class);
        // Saving one half updates both rows and keeps the direction from a to b.
        assertEquals(2, count("SELECT count(*) FROM records WHERE rec_size=7"));
        assertEquals(1, count("SELECT count(*) FROM records WHERE rec_budget1_id=" + a + " AND rec_budget2_id=" + b + " AND rec_type=4"));

        deleteAndReturn(openNewest(EditTransferActivity.class));
        // Deleting the transfer removes both rows.
        assertEquals(0, count("SELECT count(*) FROM records"));
    }

    @Test
    public void transferWhoseOtherBudgetWasDeletedIsNotMovedToAnotherBudget() {
        firstStart();
        int main = db.getDefaultBudget();
        createBudget("Savings", "EUR", null, null);
        createBudget("Trip", "EUR", null, null);
        int a = db.getBudgetIdAt(1), b = db.getBudgetIdAt(2);
        long in = db.insertTransfer("30", "Move", month + "02", "10:00", b, a, "3");
        long out = db.insertTransfer("30", "Move", month + "02", "10:00", a, b, "4");
        db.updateTransferID(in, out);
        db.updateTransferID(out, in);
        // Removes the rows filed under b, which takes away the receiving half and leaves the
        // sending half in a pointing at a budget that no longer exists.
        db.deleteAllRecords(b);
        db.deleteBudget(b);
        // Makes a current, so the remaining half shows on the dashboard.
        db.setDefaultBudget(a);
        EditTransferActivity edit = openNewest(EditTransferActivity.class);
        // The destination spinner shows a placeholder name for the missing budget instead of
        // falling back to a real one.
        assertEquals(str(R.string.text_budgetNonExistingName), ((Spinner) edit.findViewById(R.id.spinner2)).getSelectedItem());
        enterAmount(edit, R.id.editTransfer, "7");
        menu(edit, R.id.itemSaveIcon);
        assertEquals(str(R.string.text_traAccountMissing), dialogMessage());
        // The refused save leaves the row unchanged, and nothing is moved into the main budget.
        assertEquals(1, count("SELECT count(*) FROM records WHERE rec_size=30 AND rec_budget1_id=" + a + " AND rec_budget2_id=" + b));
        assertEquals(0, count("SELECT count(*) FROM records WHERE rec_budget1_id=" + main + " OR rec_budget2_id=" + main));
    }

    @Test
    public void expenseMovedToAGroupWithoutSubcategoriesIsNotSaved() {
        firstStart();
        int budget = db.getDefaultBudget();
        long sub = firstSub(budget);
        db.insertExpense("12.5", "Bread", (int) sub, month + "02", "10:00", budget);
        // A group (type 2) with no subcategories under it.
        db.insertCategory("Empty", budget, 2, 0, 0, "#ffffff");
        EditExpenseActivity edit = openNewest(EditExpenseActivity.class);
        Spinner groups = edit.findViewById(R.id.spinner1);
        for (int i = 0; i < groups.getCount(); i++) {
            if (groups.getItemAtPosition(i).toString().equals("Empty")) select(edit, R.id.spinner1, i);
        }
        assertEquals("Empty", groups.getSelectedItem().toString());
        menu(edit, R.id.itemSaveIcon);
        // An expense needs a subcategory, so saving into the empty group is refused and the record
        // keeps its old category.
        assertEquals(str(R.string.text_expNoExpenseSubCats), dialogMessage());
        assertEquals(1, count("SELECT count(*) FROM records WHERE rec_cat_id=" + sub));
    }

    private int calculatorWidth(Activity a, int field) {
        a.findViewById(field).performClick();
        ShadowLooper.idleMainLooper();
        // Reads the width set on the calculator dialog's window.
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getAttributes().width;
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void calculatorsOnALowDensityScreenAreSizedInDp() {
        MainActivity main = firstStart();
        int budget = db.getDefaultBudget();
        // 304 dp at ldpi's density of 0.75 is 228 pixels.
        int width = (int) (304 * 0.75f);
        main.findViewById(R.id.fab1).performClick();
        assertEquals(width, calculatorWidth(follow(main, ExpenseActivity.class), R.id.editExpense1));
        main.findViewById(R.id.fab2).performClick();
        assertEquals(width, calculatorWidth(follow(main, IncomeActivity.class), R.id.editIncome1));
        main.findViewById(R.id.fab3).performClick();
        assertEquals(width, calculatorWidth(follow(main, TransferActivity.class), R.id.editTransfer));

        db.insertExpense("12.5", "Bread", (int) firstSub(budget), month + "02", "10:00", budget);
        assertEquals(width, calculatorWidth(openNewest(EditExpenseActivity.class), R.id.editExpense1));
        db.insertIncome("100", "Salary", (int) firstCategory(budget, 1), month + "03", "10:00", budget);
        assertEquals(width, calculatorWidth(openNewest(EditIncomeActivity.class), R.id.editIncome1));
        createBudget("Savings", "EUR", null, null);
        // A single sending row is enough for the transfer editor to open.
        db.insertTransfer("30", "Move", month + "04", "10:00", budget, db.getBudgetIdAt(1), "4");
        assertEquals(width, calculatorWidth(openNewest(EditTransferActivity.class), R.id.editTransfer));
    }

    private long firstCategory(int budget, int type) {
        // Returns the id in column 0 of the first category of the type; the type must have at
        // least one row.
        try (Cursor c = db.getCategories(budget, type)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    private long firstSub(int budget) {
        // The first subcategory of the first expense group.
        try (Cursor c = db.getExpenseSubCats((int) firstCategory(budget, 2))) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }
}
