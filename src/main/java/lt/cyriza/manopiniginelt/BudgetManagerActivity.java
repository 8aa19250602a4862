/*
 * Lists the stored budgets in a vertical RecyclerView and sends taps on a row, the "new" menu
 * item, other menu items and back to other screens. onCreate reads the return_flag extra and calls
 * showList once, which has populateList refill the shared accounts list before handing it to
 * AccountAdapter. Before each startActivity in this class the application's app status is set to
 * true, while onStop sets lock status true and app status false. onStart asks for a PIN only when
 * that stopped-state pair is present. The database is opened in populateList and onRestart and
 * closed in onStop and onDestroy.
 */
package lt.cyriza.manopiniginelt;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class BudgetManagerActivity extends BaseActivity implements AccountInterface {

    /**
     * Key under which openAccount passes the chosen budget id, as a decimal string, to
     * EditBudgetActivity.
     */
    public static final String EXTRA_MESSAGE1 = "lt.cyriza.manopiniginelt.EXTRA_MESSAGE1";

    /**
     * Opened by populateList and onRestart and closed by onStop and onDestroy, so it is open
     * whenever onStart may read the password.
     */
    DBAdapter db = new DBAdapter(this);
    /**
     * The same list object is handed to AccountAdapter; populateList clears it first, so a refill
     * never duplicates rows.
     */
    ArrayList<SpinnerHandler> accounts = new ArrayList<>();
    /**
     * Comes from the "return_flag" extra, 0 when absent; 1 makes menu items other than "new" open
     * PrefsActivity, and any other value makes them open MainActivity.
     */
    int return_flag;

    isLoggedApplication isLogged;

    RecyclerView accountsRecyclerView;
    LinearLayoutManager linearLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //---------------------Checking phone orientation, setContentView and ActionBar----------------------------//
        isLogged = ((isLoggedApplication) this.getApplication());
        isLogged.initializeOrientation(this);
        setContentView(R.layout.activity_managebudget);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //----------------------------------------------------------------------------------------------------------//
        // Show the up button in the toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow goes through onBackPressed, so it opens PrefsActivity the same way the back
        // key does.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        return_flag = getIntent().getIntExtra("return_flag", 0);
        //------------------------------------------------------------------------------------------------------------//
        //-----------------------------------Work on RecyclerView-----------------------------------------------------//
        accountsRecyclerView = findViewById(R.id.listViewAccounts);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        accountsRecyclerView.setLayoutManager(linearLayoutManager);
        //Divides items in listView (item between 2 items)
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(accountsRecyclerView.getContext(),
                linearLayoutManager.getOrientation());
        accountsRecyclerView.addItemDecoration(dividerItemDecoration);
        //------------------------------------------------------------------------------------------------------------//
        showList();
    }

    /**
     * populateList must run before the adapter is built, because AccountAdapter is given the list
     * as it is at that moment.
     */
    private void showList() {
        //Get data and show list
        populateList();
        AccountAdapter accountAdapter = new AccountAdapter(this, accounts);
        accountsRecyclerView.setAdapter(accountAdapter);
    }

    /**
     * Each cursor row becomes a SpinnerHandler built from column 0 as the id and column 1 as the
     * name. A null or empty cursor leaves the list empty. The finally block closes the cursor even
     * when reading throws, but leaves the database open.
     */
    private void populateList() {
        accounts.clear();
        db.open();
        Cursor c = null;
        try {
            c = db.getAllBudgets();
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        accounts.add(new SpinnerHandler(c.getInt(0), c.getString(1)));
                    } while (c.moveToNext());
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_bar_menu_new, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        if (item.getItemId() == R.id.itemNew) {
            createNewBudget();
        } else {
            if (return_flag == 1) {
                isLogged.setAppStatus(true);
                startActivity(new Intent(this, PrefsActivity.class));
            } else {
                isLogged.setAppStatus(true);
                startActivity(new Intent(this, MainActivity.class));
            }
        }
        return true;
    }


    //Run when user choses account
    @Override
    public void openAccount(int id) {
        isLogged.setAppStatus(true);
        Intent intent1 = new Intent(this, EditBudgetActivity.class);
        String message = Integer.toString(id);
        intent1.putExtra(EXTRA_MESSAGE1, message);
        startActivityForResult(intent1, 1);
    }

    public void createNewBudget() {
        isLogged.setAppStatus(true);
        startActivity(new Intent(this, CreateBudgetActivity.class));
    }

    @Override
    public void onStart() {
        super.onStart();
        // requestPinCode runs only for the pair that onStop writes: lock status true and app
        // status false. Every in-app navigation here sets app status true first, so moving between
        // screens does not trigger it.
        if (isLogged.getLockStatus() && !isLogged.getAppStatus()){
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
    public void onDestroy(){
        super.onDestroy();
        db.close();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onRestart runs before onStart, so reopening here lets requestPinCode read the password
        // from an open database after onStop closed it.
        db.open();
    }

    @Override
    public void onResume() {
        super.onResume();
        getSupportActionBar().setTitle(R.string.text_manageBudget);
    }

    @Override
    public void onBackPressed(){
            isLogged.setAppStatus(true);
            startActivity(new Intent(this, PrefsActivity.class));
    }

    /**
     * Acts only when the "switch_pincode" preference is on. A stored password that is empty after
     * trimming turns off both "switch_pincode" and "passOnPref" instead of prompting, and commit
     * writes that at once. Otherwise it starts PinCodeActivity with calling_activity 2.
     */
    public void requestPinCode() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if(settings.getBoolean("switch_pincode", false)){
            String pass = db.getPasswordValue();
            if (pass.trim().equals("")){
                SharedPreferences.Editor prefEditor = settings.edit();
                prefEditor.putBoolean("switch_pincode", false);
                prefEditor.putBoolean("passOnPref", false);
                prefEditor.commit();
            } else{
                Intent intent = new Intent(this, PinCodeActivity.class);
                intent.putExtra("calling_activity",2);
                startActivity(intent);
            }
        }
    }
}
