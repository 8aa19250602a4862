/*
 * Runs the category manager, subcategory manager and category editor screens through Robolectric
 * and checks both what the lists show and the rows left in the database. shown reads the names a
 * RecyclerView displays in screen order, drag imitates a long press and drag through real touch
 * events, and addNamed adds a category through the New menu dialog. categories opens the manager
 * from the settings screen, expenseCategories also switches it to the expense groups, and tapRow
 * clicks a row and starts whatever activity that click asked for. Each test starts with firstStart
 * and moves between screens by starting the next recorded intent, so the order of the calls
 * matters.
 */
package lt.cyriza.manopiniginelt;

import static lt.cyriza.manopiniginelt.BudgetJobsTest.createBudget;
import static lt.cyriza.manopiniginelt.BudgetJobsTest.fromSettings;
import static lt.cyriza.manopiniginelt.BudgetJobsTest.rowsOf;
import static lt.cyriza.manopiniginelt.JobSteps.calc;
import static lt.cyriza.manopiniginelt.JobSteps.firstStart;
import static lt.cyriza.manopiniginelt.JobSteps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class CategoryJobsTest {

    /** The names the list shows, top to bottom, once the window has laid it out. */
    static List<String> shown(RecyclerView rv) {
        // Idling a full second lets pending layout and item animations finish, so the children and
        // their positions are final before they are read.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        // Child order in the RecyclerView need not match the order on screen after moves, so rows
        // are sorted by their Y position.
        rows.sort((a, b) -> Float.compare(a.getY(), b.getY()));
        List<String> names = new ArrayList<>();
        for (View row : rows) names.add(((TextView) row.findViewById(R.id.firstMCol)).getText().toString());
        return names;
    }

    /** Long-press the row at position from and drag it, a row at a time, to position to. */
    static void drag(RecyclerView rv, int from, int to) {
        // Lays out the list first, so the view holder for the start position exists.
        shown(rv);
        View row = rv.findViewHolderForAdapterPosition(from).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for a second after the down event lets the long-press delay pass, so the drag
        // has started before the first move arrives.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Moves a quarter row per step, up or down by the sign of to - from; e.g. from 0 to 2 with
        // rows 100 px high gives 25 px steps and 2 * 4 + 1 = 9 moves, 225 px, so the row crosses
        // two neighbours with a quarter row to spare.
        float step = Math.signum(to - from) * row.getHeight() / 4f;
        for (int k = 0; k < Math.abs(to - from) * 4 + 1; k++) {
            y += step;
            rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            // The short idle after each move lets the list swap rows and scroll before the next
            // event.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // Lifting the finger drops the row and ends the drag.
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    static void addNamed(Activity a, String name) {
        // Choosing the New menu item opens the dialog that holds the category name field.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.itemNew));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.editCategory)).setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The manager is reached through the settings entry with the key "category_control", by way of
     * the BudgetJobsTest helper.
     */
    static CategoryManagerActivity categories(Activity main) {
        return start(CategoryManagerActivity.class, fromSettings(main, "category_control"));
    }

    static CategoryManagerActivity expenseCategories(Activity main) {
        CategoryManagerActivity cats = categories(main);
        cats.findViewById(R.id.menuCatType).performClick();
        // Item 1 of the type dialog switches the list from income categories to expense groups.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        return cats;
    }

    static <T extends Activity> T tapRow(Activity a, int listId, int position, Class<T> next) {
        RecyclerView rv = a.findViewById(listId);
        shown(rv);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Starts the activity that the row click recorded; start fails if the click started
        // nothing.
        return start(next, shadowOf(a).getNextStartedActivity());
    }

    static List<String> names(String... n) {
        // Copied into an ArrayList because List.of is immutable and the tests add to and swap in
        // these lists.
        return new ArrayList<>(List.of(n));
    }

    static List<String> array(Activity a, int id) {
        return names(a.getResources().getStringArray(id));
    }

    @Test
    public void typeAndBudgetButtonsChooseTheListNewAddsGroupWithSubcategoryAndDragReorders() {
        MainActivity main = firstStart();
        // A second budget named "Trip" gives the budget dialog two items to choose between.
        createBudget(start(BudgetManagerActivity.class, fromSettings(main, "budget_control")), "Trip", "0");
        CategoryManagerActivity cats = categories(Robolectric.buildActivity(MainActivity.class).setup().get());
        RecyclerView rv = cats.findViewById(R.id.listviewmancat);
        Button type = cats.findViewById(R.id.menuCatType);
        Button budget = cats.findViewById(R.id.menuCatBudgets);
        assertEquals(cats.getString(R.string.text_catIncomeType), type.getText().toString());
        assertEquals("Main budget", budget.getText().toString());
        // The income list is shown first and holds the built-in income names in resource order.
        assertEquals(array(cats, R.array.initIncCat), shown(rv));

        type.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        List<String> groups = array(cats, R.array.initGroups);
        assertEquals(groups, shown(rv));

        budget.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Trip", budget.getText().toString());
        addNamed(cats, "Pets");
        assertEquals(cats.getString(R.string.text_catSuccess), ShadowToast.getTextOfLatestToast());
        List<String> tripGroups = new ArrayList<>(groups);
        tripGroups.add("Pets");
        assertEquals(tripGroups, shown(rv));
        // The new expense group gets a subcategory of the same name in the second budget (id 2),
        // stored as type 3 with the group as its parent.
        assertEquals(1, rowsOf("categories", "cat_type = 3 AND cat_name = 'Pets' AND cat_budget_id = 2"
                + " AND cat_parent_id = (SELECT id FROM categories WHERE cat_type = 2 AND cat_name = 'Pets')"));

        budget.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Back in the first budget the list has no "Pets", so each budget keeps its own groups.
        assertEquals(groups, shown(rv));
        drag(rv, 0, 2);
        // A drag from 0 to 2 moves the top row under the next two: [a, b, c] becomes [b, a, c]
        // after the first swap and [b, c, a] after the second.
        Collections.swap(groups, 0, 1);
        Collections.swap(groups, 1, 2);
        assertEquals(groups, shown(rv));
    }

    @Test
    public void draggedCategoryOrderIsKeptAfterReopening() {
        CategoryManagerActivity cats = expenseCategories(firstStart());
        for (String n : new String[] {"Pets", "Yard", "Zoo"}) addNamed(cats, n);
        RecyclerView rv = cats.findViewById(R.id.listviewmancat);
        // The three new groups sit at positions 9, 10 and 11 after "Other" at 8; dragging 11 to 10
        // puts "Zoo" above "Yard".
        drag(rv, 11, 10);
        List<String> left = shown(rv);
        assertEquals(names("Other", "Pets", "Zoo", "Yard"), left.subList(8, 12));
        cats.onBackPressed();
        CategoryManagerActivity again = categories(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The manager opened again from a new dashboard shows the dragged order, so the order is
        // kept in storage and not only in the adapter.
        assertEquals(left, shown(again.findViewById(R.id.listviewmancat)));
    }

    @Test
    public void subcategoriesListAddAndKeepTheDraggedOrder() {
        CategoryManagerActivity cats = expenseCategories(firstStart());
        SubCategoryManagerActivity sub = tapRow(cats, R.id.listviewmancat, 0, SubCategoryManagerActivity.class);
        // The upper list of the subcategory screen holds only the tapped group.
        assertEquals(names("Food"), shown(sub.findViewById(R.id.listviewmancategories)));
        RecyclerView rv = sub.findViewById(R.id.listviewmansubcat);
        List<String> food = array(sub, R.array.initExCat1);
        assertEquals(food, shown(rv));
        for (String n : new String[] {"Bakery", "Market", "Deli"}) addNamed(sub, n);
        food.addAll(names("Bakery", "Market", "Deli"));
        assertEquals(food, shown(rv));
        drag(rv, 6, 5);
        // Mirrors the drag of row 6 up to row 5 in the expected list.
        Collections.swap(food, 5, 6);
        assertEquals(food, shown(rv));

        sub.onBackPressed();
        cats = start(CategoryManagerActivity.class, shadowOf(sub).getNextStartedActivity());
        // Back from the subcategories starts the category manager and nothing else.
        assertNull(shadowOf(sub).getNextStartedActivity());
        sub = tapRow(cats, R.id.listviewmancat, 0, SubCategoryManagerActivity.class);
        assertEquals(food, shown(sub.findViewById(R.id.listviewmansubcat)));

        // A tap on a row that is being removed has no position and opens nothing.
        rv = sub.findViewById(R.id.listviewmansubcat);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        ((SubCategoryAdapter) rv.getAdapter()).remove(0);
        row.performClick();
        assertNull(shadowOf(sub).getNextStartedActivity());
    }

    @Test
    public void editCategoryRenamesMovesAndDeletesGroupWithItsRecords() {
        MainActivity main = firstStart();
        main.findViewById(R.id.fab1).performClick();
        ExpenseActivity expense = start(ExpenseActivity.class, shadowOf(main).getNextStartedActivity());
        // Enters 12 through the calculator helper, so the expense is stored under the first Food
        // subcategory.
        calc(expense.findViewById(R.id.editExpense1), "12");
        expense.onOptionsItemSelected(new RoboMenuItem(R.id.itemAddIcon));
        main = start(MainActivity.class, shadowOf(expense).getNextStartedActivity());
        String food = "(SELECT id FROM categories WHERE cat_type = 2 AND cat_name = 'Food')";
        // The saved record belongs to a subcategory whose parent is the group "Food".
        assertEquals(1, rowsOf("records", "rec_cat_id IN (SELECT id FROM categories WHERE cat_parent_id = " + food + ")"));

        CategoryManagerActivity cats = expenseCategories(main);
        SubCategoryManagerActivity sub = tapRow(cats, R.id.listviewmancat, 0, SubCategoryManagerActivity.class);
        EditCategoryActivity edit = tapRow(sub, R.id.listviewmansubcat, 1, EditCategoryActivity.class);
        EditText name = edit.findViewById(R.id.categoryName);
        Spinner parent = edit.findViewById(R.id.spinnerCategoryParent);
        assertEquals("Eating out", name.getText().toString());
        assertEquals("Food", parent.getSelectedItem().toString());
        name.setText("Restaurants");
        // Item 1 of the parent spinner is the group "Housing", as the list shown after saving
        // confirms.
        parent.setSelection(1);
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.itemSaveIcon));
        assertEquals(edit.getString(R.string.text_catRefreshCompleted), ShadowToast.getTextOfLatestToast());
        // Saving opens the subcategory screen of the new parent, not of the old one.
        sub = start(SubCategoryManagerActivity.class, shadowOf(edit).getNextStartedActivity());
        assertEquals(names("Housing"), shown(sub.findViewById(R.id.listviewmancategories)));
        assertTrue(shown(sub.findViewById(R.id.listviewmansubcat)).contains("Restaurants"));

        sub.onBackPressed();
        cats = start(CategoryManagerActivity.class, shadowOf(sub).getNextStartedActivity());
        sub = tapRow(cats, R.id.listviewmancat, 0, SubCategoryManagerActivity.class);
        // Food keeps its other three subcategories in their old order.
        assertEquals(names("Groceries", "Coffee and snacks", "Drinks"), shown(sub.findViewById(R.id.listviewmansubcat)));
        // Tapping the group row in the upper list opens the editor for the group itself, which is
        // then deleted after confirmation.
        edit = tapRow(sub, R.id.listviewmancategories, 0, EditCategoryActivity.class);
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.itemDeleteIcon));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(edit.getString(R.string.text_catDeleteCompleted), ShadowToast.getTextOfLatestToast());
        cats = start(CategoryManagerActivity.class, shadowOf(edit).getNextStartedActivity());
        assertEquals("Housing", shown(cats.findViewById(R.id.listviewmancat)).get(0));
        // The only record, stored under a Food subcategory, goes with the group, while the moved
        // "Restaurants" stays.
        assertEquals(0, rowsOf("records", "1 = 1"));
        assertEquals(0, rowsOf("categories", "cat_name IN ('Food', 'Groceries', 'Drinks')"));
        assertEquals(1, rowsOf("categories", "cat_name = 'Restaurants'"));
    }

    @Test
    public void blankCategoryNameIsRefusedWhenNewAndBecomesTheDefaultNameWithTheIdWhenEdited() {
        CategoryManagerActivity cats = categories(firstStart());
        List<String> incomes = shown(cats.findViewById(R.id.listviewmancat));
        addNamed(cats, " ");
        assertEquals(cats.getString(R.string.text_catCreateAlert), ShadowToast.getTextOfLatestToast());
        // A blank name is refused with a toast and the dialog stays open, so the user can type
        // again.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(incomes, shown(cats.findViewById(R.id.listviewmancat)));

        EditCategoryActivity edit = tapRow(cats, R.id.listviewmancat, 0, EditCategoryActivity.class);
        // Income categories have no parent, so the editor hides the parent spinner.
        assertEquals(View.GONE, edit.findViewById(R.id.spinnerCategoryParent).getVisibility());
        ((EditText) edit.findViewById(R.id.categoryName)).setText("  ");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.itemSaveIcon));
        cats = start(CategoryManagerActivity.class, shadowOf(edit).getNextStartedActivity());
        int id = edit.getIntent().getIntExtra("category_id", -1);
        // A blank name saved in the editor is replaced by the default income name, a space and the
        // category id taken from the editor's intent extra.
        assertEquals(edit.getString(R.string.text_catIncomeRandomName) + " " + id, shown(cats.findViewById(R.id.listviewmancat)).get(0));

        edit = tapRow(cats, R.id.listviewmancat, 0, EditCategoryActivity.class);
        edit.onBackPressed();
        start(CategoryManagerActivity.class, shadowOf(edit).getNextStartedActivity());
        // Back from the editor starts the category manager exactly once.
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void withNoBudgetChosenTheListAndNewCategoriesBelongToTheDefaultBudget() {
        MainActivity main = firstStart();
        DBAdapter db = new DBAdapter(main).open();
        // Selected budget 0 stands for no chosen budget; the manager then shows the default budget
        // and adds new categories to it.
        db.setSelectedBudget(0);
        db.close();
        CategoryManagerActivity cats = categories(main);
        assertEquals("Main budget", ((Button) cats.findViewById(R.id.menuCatBudgets)).getText().toString());
        List<String> incomes = array(cats, R.array.initIncCat);
        assertEquals(incomes, shown(cats.findViewById(R.id.listviewmancat)));
        addNamed(cats, "Gifts");
        incomes.add("Gifts");
        assertEquals(incomes, shown(cats.findViewById(R.id.listviewmancat)));
    }
}
