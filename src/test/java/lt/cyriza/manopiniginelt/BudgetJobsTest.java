/*
 * Tests the budget screens as a user reaches them: dashboard menu, settings, budget list, then
 * create or edit forms. The static helpers chain these steps, each starting the next activity from
 * the intent the previous one fired. Database state is checked with count queries on a fresh
 * DBAdapter, and list contents by laying out the RecyclerView and reading each row's first column.
 */
package lt.cyriza.manopiniginelt;

import static lt.cyriza.manopiniginelt.JobSteps.calc;
import static lt.cyriza.manopiniginelt.JobSteps.clickPreference;
import static lt.cyriza.manopiniginelt.JobSteps.firstStart;
import static lt.cyriza.manopiniginelt.JobSteps.follow;
import static lt.cyriza.manopiniginelt.JobSteps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BudgetJobsTest {

    /** Dashboard menu → settings → the preference with this key; returns the screen it starts. */
    static Intent fromSettings(Activity main, String key) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        PrefsActivity prefs = follow(main, PrefsActivity.class);
        clickPreference(prefs, key);
        return shadowOf(prefs).getNextStartedActivity();
    }

    /**
     * The RecyclerView is measured and laid out at 1080 by 1920 first, because it only has child
     * rows after layout; rows beyond that height would not be counted.
     */
    static List<String> rows(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.firstMCol)).getText().toString());
        }
        return names;
    }

    static BudgetManagerActivity budgetList() {
        return start(BudgetManagerActivity.class, fromSettings(firstStart(), "budget_control"));
    }

    /**
     * Opens and closes its own adapter on the application context, so it does not depend on any
     * activity still being alive.
     */
    static int budgetCount() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        try (Cursor c = db.getAllBudgets()) {
            return c.getCount();
        } finally {
            db.close();
        }
    }

    /**
     * table and where go straight into the SQL, so callers pass literal conditions such as
     * "cat_budget_id = 1".
     */
    static int rowsOf(String table, String where) {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        try (Cursor c = db.db.rawQuery("SELECT count(*) FROM " + table + " WHERE " + where, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    /** New on the budget list, a name and an amount, Save; returns the list it comes back to. */
    static BudgetManagerActivity createBudget(BudgetManagerActivity list, String name, String amount) {
        list.onOptionsItemSelected(new RoboMenuItem(R.id.itemNew));
        CreateBudgetActivity create = start(CreateBudgetActivity.class, shadowOf(list).getNextStartedActivity());
        ((EditText) create.findViewById(R.id.editCB1)).setText(name);
        calc(create.findViewById(R.id.editCB2), amount);
        create.onOptionsItemSelected(new RoboMenuItem(R.id.itemAddIcon));
        return start(BudgetManagerActivity.class, shadowOf(create).getNextStartedActivity());
    }

    static EditBudgetActivity openRow(BudgetManagerActivity list, int row) {
        RecyclerView rv = list.findViewById(R.id.listViewAccounts);
        // Lays the list out so the requested row exists as a child view before it is clicked.
        rows(rv);
        rv.getChildAt(row).performClick();
        return start(EditBudgetActivity.class, shadowOf(list).getNextStartedActivity());
    }

    static void selectCurrency(Activity a, String iso) {
        Spinner cur = a.findViewById(R.id.spinnerCreateCurrency);
        for (int k = 0; k < cur.getCount(); k++) {
            // Matches items that start with the code and a space; if several match, the last one
            // is selected.
            if (cur.getItemAtPosition(k).toString().startsWith(iso + " ")) cur.setSelection(k);
        }
        // Idled so the spinner's selection listener runs before the caller looks at the form.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void budgetListShowsBudgetsAndOpensCreateAndEdit() {
        BudgetManagerActivity list = budgetList();
        assertEquals(List.of("Main budget"), rows(list.findViewById(R.id.listViewAccounts)));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.itemNew));
        assertEquals(CreateBudgetActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        EditBudgetActivity edit = openRow(list, 0);
        assertEquals("Main budget", ((EditText) edit.findViewById(R.id.editCB1)).getText().toString());
    }

    @Test
    public void createBudgetStoresItWithSeededCategoriesAndListsIt() {
        BudgetManagerActivity list = budgetList();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.itemNew));
        CreateBudgetActivity create = start(CreateBudgetActivity.class, shadowOf(list).getNextStartedActivity());
        EditText rate = create.findViewById(R.id.editCB4);
        assertEquals(View.GONE, rate.getVisibility());
        ((EditText) create.findViewById(R.id.editCB1)).setText("Trip");
        calc(create.findViewById(R.id.editCB2), "125.5");
        selectCurrency(create, "USD");
        assertEquals(View.VISIBLE, rate.getVisibility());
        calc(rate, "1.1");
        create.onOptionsItemSelected(new RoboMenuItem(R.id.itemAddIcon));
        assertEquals(create.getString(R.string.text_accountCreated), ShadowToast.getTextOfLatestToast());

        BudgetManagerActivity back = start(BudgetManagerActivity.class, shadowOf(create).getNextStartedActivity());
        assertEquals(List.of("Main budget", "Trip"), rows(back.findViewById(R.id.listViewAccounts)));
        assertEquals(1, rowsOf("budgets", "budget_name = 'Trip' AND budget_size = 125.5 AND curr_rate = 1.1"
                + " AND budget_curr_id = (SELECT id FROM currencies WHERE curr_iso = 'USD')"));
        String trip = "(SELECT id FROM budgets WHERE budget_name = 'Trip')";
        // A new budget gets as many categories as budget 1.
        assertEquals(rowsOf("categories", "cat_budget_id = 1"), rowsOf("categories", "cat_budget_id = " + trip));
        // Its type 2 categories number as many as the initGroups array.
        assertEquals(create.getResources().getStringArray(R.array.initGroups).length,
                rowsOf("categories", "cat_type = 2 AND cat_budget_id = " + trip));
    }

    @Test
    public void emptyBudgetNameIsRefused() {
        BudgetManagerActivity list = budgetList();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.itemNew));
        CreateBudgetActivity create = start(CreateBudgetActivity.class, shadowOf(list).getNextStartedActivity());
        ((EditText) create.findViewById(R.id.editCB1)).setText("  ");
        create.onOptionsItemSelected(new RoboMenuItem(R.id.itemAddIcon));
        assertEquals(create.getString(R.string.text_accountEmptyNameError), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(create).getNextStartedActivity());
        assertEquals(1, budgetCount());
    }

    @Test
    public void editBudgetSavesChangesShownInListAndDashboard() {
        EditBudgetActivity edit = openRow(budgetList(), 0);
        ((EditText) edit.findViewById(R.id.editCB1)).setText("Home");
        calc(edit.findViewById(R.id.editCB2), "300");
        selectCurrency(edit, "USD");
        calc(edit.findViewById(R.id.editCB4), "1.25");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.itemSaveIcon));
        assertEquals(edit.getString(R.string.text_budgetUpdated), ShadowToast.getTextOfLatestToast());

        BudgetManagerActivity list = start(BudgetManagerActivity.class, shadowOf(edit).getNextStartedActivity());
        assertEquals(List.of("Home"), rows(list.findViewById(R.id.listViewAccounts)));
        EditBudgetActivity again = openRow(list, 0);
        assertEquals("300.0", ((EditText) again.findViewById(R.id.editCB2)).getText().toString());
        assertEquals("1.25", ((EditText) again.findViewById(R.id.editCB4)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.editCB4).getVisibility());

        // A new dashboard must show the renamed budget with its new currency and its amount in the
        // total.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Home (USD)", ((Spinner) main.findViewById(R.id.spinnerMain)).getSelectedItem().toString());
        String total = ((TextView) main.findViewById(R.id.textTotalBudget)).getText().toString();
        assertTrue(total, total.contains("300"));
    }

    @Test
    public void deleteBudgetRemovesItsRecordsAndCategoriesAndDashboardFallsBack() {
        MainActivity main = firstStart();
        main.findViewById(R.id.fab2).performClick();
        IncomeActivity income = start(IncomeActivity.class, shadowOf(main).getNextStartedActivity());
        calc(income.findViewById(R.id.editIncome1), "40");
        income.onOptionsItemSelected(new RoboMenuItem(R.id.itemAddIcon));
        main = start(MainActivity.class, shadowOf(income).getNextStartedActivity());
        assertEquals(1, rowsOf("records", "rec_budget1_id = 1"));

        BudgetManagerActivity list = createBudget(start(BudgetManagerActivity.class, fromSettings(main, "budget_control")), "Trip", "10");
        EditBudgetActivity edit = openRow(list, 0);
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.itemDeleteIcon));
        // Nothing is deleted until the dialog is confirmed, so both budgets are still there.
        assertEquals(2, budgetCount());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(edit.getString(R.string.text_budgetDeleted), ShadowToast.getTextOfLatestToast());

        list = start(BudgetManagerActivity.class, shadowOf(edit).getNextStartedActivity());
        assertEquals(List.of("Trip"), rows(list.findViewById(R.id.listViewAccounts)));
        // The deleted budget's records and categories are gone along with the row.
        assertEquals(0, rowsOf("records", "rec_budget1_id = 1"));
        assertEquals(0, rowsOf("categories", "cat_budget_id = 1"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spinner spinner = main.findViewById(R.id.spinnerMain);
        // The dashboard now offers only the remaining budget and selects it.
        assertEquals(1, spinner.getCount());
        assertEquals("Trip (EUR)", spinner.getSelectedItem().toString());
    }
}
