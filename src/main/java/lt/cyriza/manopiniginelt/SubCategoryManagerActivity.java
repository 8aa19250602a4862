/*
 * Shows one parent category in the top list and its subcategories from DBAdapter in the bottom
 * list, and lets the user add a subcategory through a dialog, drag subcategories, and open a
 * category for editing. The parent id comes from the launching intent and is used for listing,
 * inserting and back navigation. The database is opened in onCreate, closed in onStop and
 * onDestroy, and reopened in onRestart. onStart asks for the PIN only when the lock flag is set
 * and the app status flag is false. onStop sets those two flags, and each navigation sets the
 * status flag to true before starting the next screen.
 */
package lt.cyriza.manopiniginelt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SubCategoryManagerActivity extends BaseActivity implements
        CategoryInterface {

    ArrayList<SpinnerHandler> categories = new ArrayList<SpinnerHandler>();
    ArrayList<SpinnerHandler> subCategories = new ArrayList<SpinnerHandler>();
    RecyclerView categoriesRecyclerView;
    RecyclerView subCategoriesRecyclerView;
    LinearLayoutManager linearLayoutManager1;
    LinearLayoutManager linearLayoutManager2;
    ItemTouchHelper itemTouchHelper;
    /**
     * Built with this activity at field init, but it must be opened (onCreate, onRestart) before
     * any query.
     */
    final DBAdapter db = new DBAdapter(this);
    isLoggedApplication isLogged;
    /**
     * Parent category id from the "category_id" extra, or 0 when the extra is absent.
     */
    int iCategoryID;
    int iCategoryType;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLogged = (isLoggedApplication)this.getApplication();
        isLogged.initializeOrientation(this);
        setContentView(R.layout.activity_managegroup);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        categoriesRecyclerView = findViewById(R.id.listviewmancategories);
        subCategoriesRecyclerView = findViewById(R.id.listviewmansubcat);
        linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager2 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        categoriesRecyclerView.setLayoutManager(linearLayoutManager1);
        subCategoriesRecyclerView.setLayoutManager(linearLayoutManager2);
        // One decoration instance, taking its orientation from the second manager, is added to
        // both lists.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(subCategoriesRecyclerView.getContext(),
                linearLayoutManager2.getOrientation());
        subCategoriesRecyclerView.addItemDecoration(dividerItemDecoration);
        categoriesRecyclerView.addItemDecoration(dividerItemDecoration);
        // Opened before getCategoryType and showList below, which both query the database.
        db.open();
        iCategoryID = getIntent().getIntExtra("category_id", 0);
        iCategoryType = db.getCategoryType(iCategoryID);
        showList(iCategoryID);

    }

    /**
     * Rebuilds both adapters and a new ItemTouchHelper in place of the previous one on each call,
     * so it runs again after every insert to show the new row.
     */
    private void showList(int iCategoryID) {
        // The shared lists are refilled first because the new adapters are built around them.
        populateList(iCategoryID);
        CategoryAdapter categoryAdapter = new CategoryAdapter(this, categories, 1);
        SubCategoryAdapter subCategoryAdapter = new SubCategoryAdapter(this, subCategories);
        ImageView arrangeIcon = (ImageView) findViewById(R.id.arrange_icon);
        categoriesRecyclerView.removeView(arrangeIcon);
        categoriesRecyclerView.setAdapter(categoryAdapter);
        subCategoriesRecyclerView.setAdapter(subCategoryAdapter);
        SubCategoryTouchHelper categoryTouchHelper = new SubCategoryTouchHelper(subCategoryAdapter);
        // Detaches the previous helper, which still holds the old adapter, so only one helper
        // handles gestures on the rebuilt list.
        if (itemTouchHelper != null) itemTouchHelper.attachToRecyclerView(null);
        itemTouchHelper = new ItemTouchHelper(categoryTouchHelper);
        itemTouchHelper.attachToRecyclerView(subCategoriesRecyclerView);
    }

    /**
     * Clears both lists, puts the parent as the only category entry, and fills subcategories from
     * cursor column 0 (id) and column 1 (name). An empty cursor leaves the subcategory list empty.
     */
    private void populateList(int iCategoryID) {
        categories.clear();
        subCategories.clear();
        String sCategoryName = db.getCategoryName(iCategoryID);
        categories.add(new SpinnerHandler(iCategoryID, sCategoryName));
            Cursor cursor = null;
            try {
                // populate the subcategory list
                cursor = db.getExpenseSubCats(iCategoryID);
                if (cursor.moveToFirst()) {
                    do {
                        subCategories.add(new SpinnerHandler(cursor
                                        .getInt(0),
                                cursor.getString(1)
                        ));
                    } while (cursor.moveToNext());
                }
            } finally {
                // The finally block closes the cursor even if reading throws, and the null check
                // covers a throw inside getExpenseSubCats before cursor is assigned.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

    /**
     * The Save button is created with no listener and replaced after show(), so a blank name can
     * keep the dialog open instead of closing it.
     */
    private void addSubCategoryItem() {
        db.getSelectedType();
        LayoutInflater li = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = li.inflate(R.layout.edit_category, null, false);
        final EditText etEdit = (EditText) view.findViewById(R.id.editCategory);
        AlertDialog.Builder mainBuilder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog;
        mainBuilder.setView(view);
        mainBuilder.setTitle(R.string.text_catCreateNew);
        mainBuilder.setPositiveButton(R.string.text_catSave, null);
        mainBuilder.setNegativeButton(R.string.btn_catCancel,
                (dialogInterface, i) -> {});
        alertDialog = mainBuilder.create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);
        // getButton only returns the button once show() has run, so this must stay after
        // alertDialog.show().
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
            String name = etEdit.getText().toString();
            // A name made only of spaces is rejected with a toast and the dialog stays open.
            // Otherwise the row is inserted, the dialog is dismissed and the lists are rebuilt to
            // show it.
            if (name.trim().equals("")) {
                Toast.makeText(getBaseContext(), R.string.text_catCreateAlert,
                        Toast.LENGTH_SHORT).show();
            } else {
                SubCategoryManagerActivity.this.addSubCatName(name);
                alertDialog.dismiss();
                showList(iCategoryID);
            }
        });
    }

    private void addSubCatName(String name) {
        // A selected budget of 0 falls back to the default budget id.
        int selectedBudget = db.getSelectedBudget();
        if (selectedBudget == 0) selectedBudget = db.getDefaultBudget();
        // Inserts the name as a type 3 category whose parent is iCategoryID, with colour #ffffff.
        long result = db.insertCategory(name, selectedBudget, 3, iCategoryID, 0, "#ffffff");
        // The new row's returned id becomes its position; an insert returning 42 gets position 42.
        db.updateCategoryPosition(result, result);
        Toast.makeText(getBaseContext(), R.string.text_catSuccess,
                Toast.LENGTH_SHORT).show();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the action bar menu; this adds items to the action bar
        // if it is present.
        getMenuInflater().inflate(R.menu.action_bar_menu_new, menu);
        return true;
    }

    /**
     * Only itemNew adds a subcategory. Every other item, the up arrow included, opens
     * CategoryManagerActivity.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.itemNew:
                addSubCategoryItem();
                return true;
            default:
                isLogged.setAppStatus(true);
                Intent categoryManageAct = new Intent(SubCategoryManagerActivity.this,
                        CategoryManagerActivity.class);
                startActivity(categoryManageAct);
                return true;
        }
    }

    public void onStart() {
        super.onStart();
        boolean lock = isLogged.getLockStatus();
        boolean appStatus = isLogged.getAppStatus();
        // Prompts only when locked and not marked as moving between the app's own screens.
        if (lock && !appStatus) {
            // pass code
            requestPinCode();
        }

    }

    public void onStop() {
        super.onStop();
        // Locks the app on leaving so the next onStart can ask for the PIN; the database closed
        // here is reopened in onRestart.
        isLogged.setLockStatus(true);
        isLogged.setAppStatus(false);
        db.close();
    }

    public void onResume() {
        super.onResume();
        getSupportActionBar().setTitle(R.string.text_manageSubCategories);
    }

    public void onDestroy() {
        super.onDestroy();
        db.close();
    }

    public void onRestart() {
        super.onRestart();
        db.open();
    }

    /**
     * super finishes this screen, then CategoryManagerActivity is started with the same category
     * id.
     */
    public void onBackPressed() {
        super.onBackPressed();
        isLogged.setAppStatus(true);
        Intent categoryManageAct = new Intent(this, CategoryManagerActivity.class);
        categoryManageAct.putExtra("category_id", iCategoryID);
        startActivityForResult(categoryManageAct, 1);
    }

    /**
     * If the PIN switch is on but the stored PIN is empty, both PIN preferences are turned off
     * instead of prompting. Otherwise PinCodeActivity is started with calling_activity 2.
     */
    public void requestPinCode() {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        boolean pass = prefs.getBoolean("switch_pincode", false);
        if (pass) {
            String pin = db.getPasswordValue();
            if (pin.equals("")) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("switch_pincode", false);
                editor.putBoolean("passOnPref", false);
                // commit writes synchronously, so the switch is already off when this returns.
                editor.commit();
            } else {
                Intent i = new Intent(this, PinCodeActivity.class);
                i.putExtra("calling_activity", 2);
                startActivity(i);
            }
        }
    }

    /**
     * Looks up the category's type so EditCategoryActivity receives the id, the type and the flag
     * together.
     */
    @Override
    public void openCategory(int id) {
        int type = db.getCategoryType(id);
        isLogged.setAppStatus(true);
        Intent categoryEditAct = new Intent(SubCategoryManagerActivity.this,
                EditCategoryActivity.class);
        categoryEditAct.putExtra("category_id", id);
        categoryEditAct.putExtra("category_type", type);
        categoryEditAct.putExtra("category_flag", true);
        startActivityForResult(categoryEditAct, 1);
    }

    @Override
    public int getCategoryType(int id) {
        return db.getCategoryType(id);
    }

    @Override
    public void updateCategoryPosition(int categoryId, int position) {
        db.updateCategoryPosition(categoryId, position);
    }
}
