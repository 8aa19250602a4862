/*
 * Edits one category, identified by the "category_id" extra: it renames it, changes its parent
 * when it is a type 3 category, or deletes it after confirmation, then opens the category or
 * sub-category manager. The shared DBAdapter is opened in onCreate and onRestart and closed in
 * onStop and onDestroy, so database calls are only valid between those callbacks. Lock handling
 * works through the application object: onStop sets the lock and clears the app status, and
 * onStart asks for a PIN only when the lock is set and the app status is false. Each in-app
 * navigation sets the app status to true first.
 */
package lt.cyriza.manopiniginelt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

public class EditCategoryActivity extends BaseActivity {
    /**
     * Shared by every method below; each query depends on the open/close pairing in the lifecycle
     * callbacks.
     */
    final DBAdapter db = new DBAdapter(EditCategoryActivity.this);
    /**
     * Filled only for type 3 categories, one entry per type 2 category in the budget, in cursor
     * order.
     */
    ArrayList<SpinnerHandler> categories = new ArrayList<>();
    /**
     * The ID defaults to 0 when the extra is missing. Save, delete and back may overwrite it with
     * the parent ID before passing it to the next screen.
     */
    int iCategoryID, iCategoryType;
    /**
     * Chooses which manager screen opens after saving or going back; defaults to false.
     */
    boolean subCategoryFlag;
    isLoggedApplication isLogged;

    public EditCategoryActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the application class is isLoggedApplication; any other class makes this cast
        // throw.
        isLogged = ((isLoggedApplication)this.getApplication());
        isLogged.initializeOrientation(this);
        setContentView(R.layout.activity_editcategory);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Add back arrow to the top left
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Draw items
        db.open();

        int iBudgetID = db.getSelectedBudget();
        // A selected budget of 0 falls back to the default budget, which decides which parent
        // candidates are listed.
        if (iBudgetID == 0) iBudgetID = db.getDefaultBudget();

        iCategoryID = getIntent().getIntExtra("category_id", 0);
        iCategoryType = db.getCategoryType(iCategoryID);

        subCategoryFlag = getIntent().getBooleanExtra("category_flag", false);

        EditText categoryNameText = findViewById(R.id.categoryName);
        TextView tvCategoryParent = findViewById(R.id.tvCategoryParent);
        final Spinner spinnerCategoryParent = findViewById(R.id.spinnerCategoryParent);

        // Types 1 and 2 hide the parent controls. Any type other than 1, 2 or 3 leaves both
        // controls visible with no adapter set.
        if ((iCategoryType == 1) || (iCategoryType == 2)) {
            tvCategoryParent.setVisibility(View.GONE);
            spinnerCategoryParent.setVisibility(View.GONE);
        } else if (iCategoryType == 3) {
            // selected_position stays 0 when the current parent is not in the list, so the first
            // entry is preselected.
            int iParentCategoryID = db.getCategoryParentID(iCategoryID), selected_position = 0;
            Cursor c = null;
            try {
                c = db.getCategories(iBudgetID, 2);

                if (c.moveToFirst()) {
                    do {
                        if (iParentCategoryID == c.getInt(0)) {
                            // The cursor position equals the list index because every row is
                            // appended in order.
                            selected_position = c.getPosition();
                        }
                        categories.add(new SpinnerHandler(c.getInt(0), c.getString(1)));
                    } while (c.moveToNext());
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            ArrayAdapter<SpinnerHandler> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCategoryParent.setAdapter(dataAdapter);

            // The selection is set without animation. The listener below does nothing; the chosen
            // parent is read only when saving.
            spinnerCategoryParent.setSelection(selected_position, false);

            spinnerCategoryParent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }


        categoryNameText.setText(db.getCategoryName(iCategoryID));

    }

    private void deleteCategoryItem() {
        //Asking user if they want to delete the category
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The confirmation text depends on the type; types 1 and anything unknown share the first
        // message.
        builder.setTitle(R.string.text_catDeleteQuestion);
        if (iCategoryType == 2){
            builder.setMessage(R.string.text_catDeleteConfirmText2);
        } else if (iCategoryType == 3){
            builder.setMessage(R.string.text_catDeleteConfirmText3);
        } else {
            builder.setMessage(R.string.text_catDeleteConfirmText1);
        }

        // Deletion happens only on Yes; No and a tap outside the dialog just dismiss it.
        builder.setPositiveButton(R.string.text_catDeleteQuestionYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteCategory();
            }
        });

        builder.setNegativeButton(R.string.text_catDeleteQuestionNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        alert.setCanceledOnTouchOutside(true);
    }



    private void deleteCategory() {
        int iParentCatID = 0;
        Intent i;

        // The parent ID is read before deleting, because the row no longer exists afterwards.
        iParentCatID = db.getCategoryParentID(iCategoryID);

        // For a type 2 category, each sub-category's records and row are deleted first, then the
        // category row itself.
        if (iCategoryType == 2) {
            Cursor c = null;

            try {
                c = db.getExpenseSubCats(iCategoryID);

                if (c.moveToFirst()) {
                    do {
                        db.deleteRecordsByCategory(c.getInt(0));
                        db.deleteCategory(c.getInt(0));

                    } while (c.moveToNext());
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            db.deleteCategory(iCategoryID);
        } else {
            db.deleteRecordsByCategory(iCategoryID);
            db.deleteCategory(iCategoryID);
        }

        Toast.makeText(getBaseContext(), R.string.text_catDeleteCompleted, Toast.LENGTH_SHORT).show();
        isLogged.setAppStatus(true);
        // A deleted sub-category returns to its parent's sub-category list, e.g. deleting
        // sub-category 12 with parent 4 sends category_id 4.
        if (iCategoryType == 3) {
            i = new Intent(this, SubCategoryManagerActivity.class);
            iCategoryID = iParentCatID;
        } else {
            i = new Intent(this, CategoryManagerActivity.class);
        }
        i.putExtra("category_id", iCategoryID);
        startActivityForResult(i, 1);
    }

    private void updateCategoryItem() {
        EditText catNameUpd = (EditText) findViewById(R.id.categoryName);
        String catNameUpdStr = catNameUpd.getText().toString();
        Spinner spinnerCategoryParent;
        SpinnerHandler spSelectedCategory;
        // Stays 0 for types other than 3, and that 0 is what updateCategory receives as the
        // parent.
        long spCategoryParentID = 0;

        if (iCategoryType == 3) {
            spinnerCategoryParent = findViewById(R.id.spinnerCategoryParent);
            spSelectedCategory = (SpinnerHandler) spinnerCategoryParent.getSelectedItem();
            spCategoryParentID = spSelectedCategory.getId();
        }

        Intent i;

        //if the user left the category title blank let's change it to a non blank title
        if (catNameUpdStr.trim().equals("")) {
            catNameUpdStr = getString(R.string.text_catIncomeRandomName) + " " + iCategoryID;
        }

        db.updateCategory(iCategoryID, catNameUpdStr, spCategoryParentID);

        Toast.makeText(getBaseContext(), R.string.text_catRefreshCompleted, Toast.LENGTH_SHORT).show();
        isLogged.setAppStatus(true);

        // The parent ID is read after the update, so for a type 3 category the list shown is that
        // of the parent just chosen in the spinner.
        if (subCategoryFlag) {
            i = new Intent(this, SubCategoryManagerActivity.class);
            if (iCategoryType == 3) {
                iCategoryID = db.getCategoryParentID(iCategoryID);
            }
        } else {
            i = new Intent(this, CategoryManagerActivity.class);
        }
        i.putExtra("category_id", iCategoryID);
        startActivityForResult(i, 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar_menu_save_delete, menu);
        return true;
    }

    //Action bar select item
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Any item other than save or delete opens the preferences screen. The toolbar's back
        // arrow is handled by its own listener.
        switch(id){
            case R.id.itemSaveIcon:
                updateCategoryItem();
                return true;
            case R.id.itemDeleteIcon:
                deleteCategoryItem();
                return true;
            default:
                isLogged.setAppStatus(true);
                startActivity(new Intent(this, PrefsActivity.class));
                return true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The PIN is requested only when the lock is set and the app status is false, which is the
        // state onStop leaves.
        if (isLogged.getLockStatus()){
            if (!isLogged.getAppStatus()) {
                requestPinCode();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The app status is set true before starting another screen, so the next onStart check
        // does not prompt.
        isLogged.setLockStatus(true);
        isLogged.setAppStatus(false);
        db.close();
    }

    @Override
    public void onResume() {
        super.onResume();

        int iActionBarTitle;
        // The type is re-read on every resume. Types other than 1, 2 or 3 leave the title
        // unchanged.
        iCategoryType = db.getCategoryType(iCategoryID);

        ActionBar actionBar = getSupportActionBar();
        if ((iCategoryType == 1) || (iCategoryType == 2)) {
            iActionBarTitle = R.string.text_editCategory;
            actionBar.setTitle(iActionBarTitle);
        } else if (iCategoryType == 3) {
            iActionBarTitle = R.string.text_editSubCategory;
            actionBar.setTitle(iActionBarTitle);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        db.close();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Reopens the database that onStop closed, before onStart and onResume query it.
        db.open();
    }

    @Override
    public void onBackPressed() {
        // The manager screen is started once the default back handling has finished this activity.
        super.onBackPressed();
        Intent i;
        // Same destination choice as after saving; for a sub-category opened from the sub-category
        // list, its parent's list is shown.
        isLogged.setAppStatus(true);

        if (subCategoryFlag) {
            i = new Intent(this, SubCategoryManagerActivity.class);
            if (iCategoryType == 3) {
                iCategoryID = db.getCategoryParentID(iCategoryID);
            }
        } else {
            i = new Intent(this, CategoryManagerActivity.class);
        }
        i.putExtra("category_id", iCategoryID);
        startActivityForResult(i, 1);
    }

    /**
     * Prompts for the PIN only when the pincode switch is on. If the stored password is empty,
     * both preferences are switched off instead.
     */
    public void requestPinCode(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (prefs.getBoolean("switch_pincode", false)) {
            if (db.getPasswordValue().equals("")){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("switch_pincode", false);
                editor.putBoolean("passOnPref", false);
                // commit writes synchronously, so the preferences are off before this method
                // returns.
                editor.commit();
            } else {
                Intent iPinCode = new Intent(this, PinCodeActivity.class);
                // The value 2 is passed to PinCodeActivity as the calling_activity extra.
                iPinCode.putExtra("calling_activity", 2);
                startActivity(iPinCode);
            }
        }
    }
}
