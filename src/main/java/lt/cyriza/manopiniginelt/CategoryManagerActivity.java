/*
 * Lets the user view, add and reorder the categories of one budget and one type, with type 1 shown
 * as income and type 2 as expense. onCreate opens the shared DBAdapter, normalises the stored type
 * and calls setFilters and showList. showList fills the categories list through populateList and
 * rebinds the RecyclerView with a fresh adapter and drag helper. The two filter buttons and the
 * add dialog write the chosen type or budget back through db and then call showList again, so db
 * holds the selection state that the other methods read. Lifecycle hooks reopen and close db and
 * set the lock flags that onStart checks before asking for a PIN.
 */
package lt.cyriza.manopiniginelt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CategoryManagerActivity extends BaseActivity implements CategoryInterface {

    RecyclerView categoriesRecyclerView;
    LinearLayoutManager linearLayoutManager;
    ItemTouchHelper touchHelper;

    int categoryType;
    /**
     * Filled by populateList and handed to each new CategoryAdapter; every reload clears and
     * refills this same list.
     */
    ArrayList<SpinnerHandler> categories = new ArrayList<>();
    /**
     * Built at construction but opened only in onCreate and onRestart and closed in onStop and
     * onDestroy, so every query here has to run between those calls.
     */
    final DBAdapter db = new DBAdapter(this);

    isLoggedApplication isLogged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isLogged = (isLoggedApplication)this.getApplication();
        isLogged.initializeOrientation(this);

        setContentView(R.layout.activity_managecategory);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        categoriesRecyclerView = (RecyclerView) findViewById(R.id.listviewmancat);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        categoriesRecyclerView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(categoriesRecyclerView.getContext(),
                linearLayoutManager.getOrientation());
        categoriesRecyclerView.addItemDecoration(dividerItemDecoration);

        // Must come before the reads below, which all query db.
        db.open();

        categoryType = db.getSelectedType();

        // Any stored type other than 1 or 2 falls back to 1, and it is written back below so later
        // reads of the selected type agree with what is shown.
        if(categoryType != 1 && categoryType != 2) {
            categoryType = 1;
        }

        db.setSelectedType(categoryType);

        // setFilters only relabels the two buttons; showList with 0 loads the top-level categories
        // for this type.
        setFilters(categoryType);
        showList(categoryType, 0);
    }

    private void setFilters(int type) {
        Button mButtonCategoryType = (Button) findViewById(R.id.menuCatType);
        Button mButtonCategoryBudget = (Button) findViewById(R.id.menuCatBudgets);

        if(type == 1) {
            mButtonCategoryType.setText(R.string.text_catIncomeType);
        }
        if(type == 2) {
            mButtonCategoryType.setText(R.string.text_catExpenseType);
        }

        // A stored budget of 0 means none was chosen, so the button label comes from the default
        // budget, as do the list and new categories.
        int selectedBudget = db.getSelectedBudget();
        if(selectedBudget == 0) {
            selectedBudget = db.getDefaultBudget();
        }

        String budgetName = getString(R.string.text_catBudget);
        Cursor db_budget = null;

        // Column 1 of each budget row is taken as its name and the last row read wins; if the
        // cursor is empty, the button keeps the generic text_catBudget label.
        try {
            db_budget = db.getBudget(selectedBudget);
            if (db_budget.moveToFirst()) {
                do {
                    budgetName = db_budget.getString(1);
                } while (db_budget.moveToNext());
            }
        } finally {
            if(db_budget != null) {
                db_budget.close();
            }
        }

        mButtonCategoryBudget.setText(budgetName);
    }

    /**
     * Each call builds a new adapter and a new ItemTouchHelper in place of the previous one, so
     * calling it again after a type or budget change replaces the list contents.
     */
    private void showList(int categoryType, int catID) {

        populateList(categoryType, catID);

        final CategoryAdapter adapter = new CategoryAdapter(this, categories, 0);
        categoriesRecyclerView.setAdapter(adapter);

        CategoryTouchHelper swipeHelper = new CategoryTouchHelper(adapter);

        // The old helper is detached first, so gestures on the list reach one helper bound to the
        // current adapter rather than one still holding a replaced adapter.
        if (touchHelper != null) touchHelper.attachToRecyclerView(null);
        touchHelper = new ItemTouchHelper(swipeHelper);
        touchHelper.attachToRecyclerView(categoriesRecyclerView);
    }

    //add category items to the arraylist: categories
    private void populateList(int categoryType, int parentID) {
        // Clearing first keeps rows from a previous type, budget or parent from piling up with the
        // new ones.
        categories.clear();

        int budget_id = db.getSelectedBudget();
        if (budget_id == 0) budget_id = db.getDefaultBudget();

        Cursor db_categories = null;
        try {

            // A parent id of 0 selects the top-level categories of the budget and type; any other
            // value loads the rows db.getExpenseSubCats returns for that parent. Every call in
            // this class passes 0.
            if(parentID == 0) {
                db_categories = db.getCategories(budget_id, categoryType);
            } else {
                db_categories = db.getExpenseSubCats(parentID);
            }

            if (db_categories.moveToFirst()) {
                do {
                    // Column 0 is read as the id and column 1 as the display name.
                    SpinnerHandler spinnerHandler = new SpinnerHandler(db_categories.getInt(0),
                            db_categories.getString(1));
                    categories.add(spinnerHandler);
                } while (db_categories.moveToNext());
            }
        } finally {
            if(db_categories != null) {
                db_categories.close();
            }
        }
    }

    //adding a new category to the database
    private void addCategoryItem() {
        // Captured when the dialog opens and reused by the save handler for both the insert and
        // the reload.
        final int selectedType = db.getSelectedType();

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View addView = layoutInflater.inflate(R.layout.edit_category, null, false);

        final EditText nameET = (EditText) addView.findViewById(R.id.editCategory);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(addView);
        builder.setTitle(R.string.text_catCreateNew);
        // Passing null here and setting the listener on the shown button below keeps the dialog
        // open when validation fails, because a builder listener would dismiss it on every click.
        builder.setPositiveButton(R.string.text_catSave,null);
        builder.setNegativeButton(R.string.btn_catCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        final AlertDialog alert = builder.create();

        alert.show();
        alert.setCanceledOnTouchOutside(true);

        // getButton returns the button only after show, which is why this comes after
        // alert.show().
        Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String category = nameET.getText().toString();

                // A name made only of whitespace is rejected with a toast and the dialog stays
                // open; an accepted name is stored as typed, without trimming.
                if (category.trim().equals("")) {
                    Toast.makeText(getBaseContext(), R.string.text_catCreateAlert, Toast.LENGTH_SHORT).show();
                } else {
                    addCatName(category, selectedType);
                    alert.dismiss();
                    showList(selectedType, 0);
                }
            }
        });
    }

    //insert a new category to the database
    private void addCatName(String name, int type) {
        // Uses the same fallback to the default budget as populateList, so the new row lands in
        // the budget the list shows.
        int budget_id = db.getSelectedBudget();
        if (budget_id == 0) budget_id = db.getDefaultBudget();
        long catID;
        String iconData = getString(R.string.txt_icon_default_value);

        // An expense category (type 2) also gets a type 3 row with the same name, with the new
        // category's id passed as the fourth argument where top-level inserts pass 0. Each new
        // row's position is then set to its own id.
        if(type == 2) {
            catID = db.insertCategory(name, budget_id, 2, 0, 0, iconData);
            long subcatID = db.insertCategory(name, budget_id, 3, catID, 0, iconData);
            db.updateCategoryPosition(catID, catID);
            db.updateCategoryPosition(subcatID, subcatID);
            Toast.makeText(getBaseContext(), R.string.text_catSuccess, Toast.LENGTH_SHORT).show();
        } else if (type == 1) {
            catID = db.insertCategory(name, budget_id, 1, 0, 0, iconData);
            db.updateCategoryPosition(catID, catID);
            Toast.makeText(getBaseContext(), R.string.text_catSuccess, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getBaseContext(), R.string.text_invalidCategoryType, Toast.LENGTH_SHORT).show();
        }
    }

    //implemented public methods from CategoryInterface
    @Override
    public void openCategory(int categoryID) {
        // The type stored for the tapped row picks the screen: type 1 opens EditCategoryActivity
        // with category_flag false, type 2 opens SubCategoryManagerActivity, and anything else
        // only shows a toast.
        switch(db.getCategoryType(categoryID)) {
            case 1:
                //income category, open it for editing
                isLogged.setAppStatus(true);
                Intent catIntent = new Intent(this, EditCategoryActivity.class);
                catIntent.putExtra("category_id", categoryID);
                catIntent.putExtra("category_flag", false);
                startActivityForResult(catIntent, 1);
                break;
            case 2:
                //open category, find subcategories
                isLogged.setAppStatus(true);
                Intent newIntent = new Intent(this, SubCategoryManagerActivity.class);
                newIntent.putExtra("category_id", categoryID);
                startActivityForResult(newIntent, 1);
                break;
            default:
                Toast.makeText(getBaseContext(), ""+getString(R.string.text_invalidCategoryType), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void updateCategoryPosition(int categoryID, int catPos) {
        // Writes the new position straight to db; the list is not reloaded here.
        db.updateCategoryPosition(categoryID, catPos);
    }

    @Override
    public int getCategoryType(int catID) {
        return db.getCategoryType(catID);
    }

    public void onClickCatType(View view) {
        final Button mButton = (Button) findViewById(R.id.menuCatType);
        final String[] items = new String[2];
        items[0] = getString(R.string.text_catIncomeType);
        items[1] = getString(R.string.text_catExpenseType);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_catChooseList);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog index maps to the stored type by adding 1: index 0 stores type 1 and
                // index 1 stores type 2, and the list is reloaded for that type.
                if (which == 0) {
                    mButton.setText(R.string.text_catIncomeType);
                    db.setSelectedType(which + 1);
                    showList(which + 1, 0);
                } else {
                    mButton.setText(R.string.text_catExpenseType);
                    db.setSelectedType(which + 1);
                    showList(which + 1, 0);
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        alert.setCanceledOnTouchOutside(true);
    }

    public void onClickBudgets(View view) {
        final Button mButton = (Button) findViewById(R.id.menuCatBudgets);
        final int[] budgetId;

        final String[] budgets;

        Cursor db_budgets = null;
        try {
            db_budgets = db.getAllBudgets();
            // Both arrays are sized from the cursor count and filled row by row, so budgets[i] and
            // budgetId[i] describe the same row (column 1 is the name, column 0 the id).
            budgets = new String[db_budgets.getCount()];
            budgetId = new int[db_budgets.getCount()];
            if (db_budgets.moveToFirst()) {
                int i = 0;
                do {
                    budgets[i] = db_budgets.getString(1);
                    budgetId[i] = db_budgets.getInt(0);
                    i++;
                } while (db_budgets.moveToNext());
            }
        } finally {
            if(db_budgets != null) {
                db_budgets.close();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_catChooseBudget);
        builder.setItems(budgets, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped index picks the id from the parallel array: with rows (4, A) and (7,
                // B), tapping B stores budget 7 and relabels the button B.
                int gotBudget = budgetId[which];
                db.setSelectedBudget(gotBudget);
                mButton.setText(budgets[which]);
                // The list reloads for the budget just stored and the type already stored, since
                // populateList reads the budget back from db.
                int selectedType = db.getSelectedType();
                showList(selectedType, 0);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        alert.setCanceledOnTouchOutside(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar_menu_new, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.itemNew:
                addCategoryItem();
                return true;
            // Every item id other than itemNew falls through to opening PrefsActivity.
            default:
                isLogged.setAppStatus(true);
                Intent i = new Intent(this, PrefsActivity.class);
                startActivity(i);
                return true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A PIN is requested only when the lock flag is set and the app flag is not. onStop sets
        // exactly that pair, so returning to this screen after it was stopped asks for the PIN
        // unless the app flag was set to true in between.
        if(isLogged.getLockStatus() && !isLogged.getAppStatus()) {
            requestPinCode();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        isLogged.setLockStatus(true);
        isLogged.setAppStatus(false);

        db.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        getSupportActionBar().setTitle(R.string.text_manageCategory);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        db.close();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Reopens the connection that onStop closed before the activity becomes visible again.
        db.open();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isLogged.setAppStatus(true);
        Intent i = new Intent(this, PrefsActivity.class);
        startActivity(i);
    }

    public void requestPinCode() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        boolean pinCodeOn = sharedPrefs.getBoolean("switch_pincode",false);
        // If the PIN switch is on but db holds an empty password, both PIN preferences are
        // switched off and no PIN screen opens; otherwise PinCodeActivity starts with
        // calling_activity 2.
        if(pinCodeOn) {
            if (db.getPasswordValue().equals("")) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("switch_pincode", false);
                editor.putBoolean("passOnPref", false);
                editor.commit();
            } else {
                Intent i = new Intent(this, PinCodeActivity.class);
                i.putExtra("calling_activity", 2);
                startActivity(i);
            }
        }
    }
}
