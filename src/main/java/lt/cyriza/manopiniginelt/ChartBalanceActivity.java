/*
 * Shows the income or expense chart for the selected budget as swipeable pages, one per year from
 * the year of the oldest record to the current year. showChart reads the selected budget, type and
 * currency from DBAdapter, builds an ascending year list, and hands it to a new MyPagerAdapter on
 * the chartContainer ViewPager. It then moves to the newest year. The budget and type dialogs
 * store a new selection and call showChart again, while the lifecycle methods open and close the
 * database and use the application's lock and app-status flags to decide when onStart asks for the
 * PIN.
 */
package lt.cyriza.manopiniginelt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import java.util.Currency;

public class ChartBalanceActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener{

    isLoggedApplication isLogged;
    DBAdapter db;

    private Context mContext;
    private ViewPager mViewPager;
    /**
     * Replaced with a new adapter on every showChart call rather than updated in place.
     */
    private MyPagerAdapter myPagerAdapter;

    /**
     * Set only by the two-argument constructor; the activity the system creates uses the
     * no-argument one, so here they stay null.
     */
    private String dateV1, dateV2;

    public ChartBalanceActivity(String dateV1, String dateV2) {
        this.dateV1 = dateV1;
        this.dateV2 = dateV2;
    }

    public ChartBalanceActivity() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isLogged = (isLoggedApplication) getApplication();
        isLogged.initializeOrientation(this);

        setContentView(R.layout.activity_chart_balance);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        mContext = getApplicationContext();

        // Open from here until onStop, and reopened in onRestart, so showChart and the dialog
        // handlers run only while it is open.
        db = new DBAdapter(this);
        db.open();

        showChart();
    }

    /**
     * Builds the year list for the pager. Example: if the oldest record year is two years before
     * the current one, yearCount is 3 and yearInRange holds those three consecutive years, oldest
     * at index 0.
     */
    private void showChart() {

        int selectedType = db.getSelectedType();

        int activeBudget = db.getSelectedBudget();
        String activeBudgetName = db.getBudgetName(activeBudget);

        int activeCurrencyId = db.getBudgetCurrency(activeBudget);
        String activeCurrencyName = db.getCurrencyIso(activeCurrencyId);
        // Currency.getInstance accepts only an ISO 4217 code and throws IllegalArgumentException
        // otherwise.
        Currency currency = Currency.getInstance(activeCurrencyName);
        String currencySymbol = currency.getSymbol();

        Button reportsTypeButton = findViewById(R.id.menuTypes);

        Button menuBudgets = (Button) findViewById(R.id.menuBudgets);
        menuBudgets.setText(activeBudgetName);

        String currentYear = DateHelper.currentYear();

        // get oldest date in database then calculate number of years
        int currentYearInt = Integer.parseInt(currentYear);
        int oldestYearInt;
        // An empty string leaves the range as the current year alone, giving a single page.
        String oldestYear = db.getOldestRecordYear(activeBudget, selectedType);
        if (oldestYear.equals("")) {
            oldestYearInt = currentYearInt;
        } else {
            oldestYearInt = Integer.parseInt(oldestYear);
        }
        int yearCount = currentYearInt - oldestYearInt + 1;
        // Covers an oldest year later than the current one. The single page then holds the oldest
        // year as read, because the loop starts from oldestYearInt.
        if (yearCount <= 0) {
            yearCount = 1;
        }
        int[] yearInRange = new int[yearCount];
        for (int i = 0; i < yearCount; i++) {
            // Post-increment stores the current value and then advances, giving consecutive
            // ascending years.
            yearInRange[i] = oldestYearInt++;
        }

        // Types other than 1 and 2 leave the button's text as it was.
        if (selectedType == 1) {
            reportsTypeButton.setText(R.string.text_reportsIncome);
        } else if (selectedType == 2) {
            reportsTypeButton.setText(R.string.text_reportsExpense);
        }

        // A new adapter is set on every call, so changing budget or type rebuilds all year pages
        // from the new selection.
        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), yearInRange, selectedType, activeBudget);
        mViewPager = (ViewPager) findViewById(R.id.chartContainer);
        mViewPager.setAdapter(myPagerAdapter);

        // yearCount is one past the last index; ViewPager clamps it to the final page, the newest
        // year.
        mViewPager.setCurrentItem(yearCount);
    }

    //bottom menu item
    public void onClickBudgets(View view) {
        // dataForDialog and budgetIDs are filled in the same order from one cursor (column 0 id,
        // column 1 name), so the tapped position indexes both.
        String[] dataForDialog;
        int[] budgetIDs;

        // build alert window array
        Cursor cursor = null;
        try {
            cursor = db.getAllBudgets();
            dataForDialog = new String[cursor.getCount()];
            budgetIDs = new int[cursor.getCount()];
            if (cursor.moveToFirst()) {
                int i = 0;
                do {
                    dataForDialog[i] = cursor.getString(1);
                    budgetIDs[i] = cursor.getInt(0);
                    i++;
                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null)
                cursor.close();
        }

        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(R.string.text_reportBudgetTitle);

        ad.setItems(dataForDialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int tempId = budgetIDs[which];
                db.setSelectedBudget(tempId);
                showChart();
            }
        });
        ad.create().show();
    }

    //bottom menu report types
    public void onClickTypes(View view) {
        // Dialog position 0 stores type 1 (income) and position 1 stores type 2 (expense).
        String[] reportTypes = new String[] {
                getString(R.string.text_reportsIncome),
                getString(R.string.text_reportsExpense)
        };

        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle(R.string.text_reportChooseList);
        ab.setItems(reportTypes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0){
                    db.setSelectedType(1);
                }
                if (which == 1){
                    db.setSelectedType(2);
                }
                showChart();
            }
        });
        ab.create().show();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_dashboard) {
            // Handle the home action
            isLogged.setAppStatus(true);
            Intent intent1 = new Intent(ChartBalanceActivity.this, MainActivity.class);
            startActivity(intent1);
        } else if (id == R.id.nav_records) {
            isLogged.setAppStatus(true);
            Intent intent2 = new Intent(ChartBalanceActivity.this, LogActivity.class);
            startActivity(intent2);
        } else if (id == R.id.nav_balance) {
            isLogged.setAppStatus(true);
            Intent intent3 = new Intent(ChartBalanceActivity.this, ReportActivity.class);
            startActivity(intent3);
        } else if (id == R.id.nav_charts) {
            isLogged.setAppStatus(true);
            Intent intent4 = new Intent(ChartBalanceActivity.this, ChartActivity.class);
            startActivity(intent4);
        } else if (id == R.id.nav_charts_balance) {
            isLogged.setAppStatus(true);
            Intent intent5 = new Intent(ChartBalanceActivity.this, ChartBalanceActivity.class);
            startActivity(intent5);
        } else if (id == R.id.nav_analysis) {
            isLogged.setAppStatus(true);
            Intent intent6 = new Intent(ChartBalanceActivity.this, AnalysisActivity.class);
            startActivity(intent6);
        } else if (id == R.id.action_settings) {
            isLogged.setAppStatus(true);
            Intent intent7 = new Intent(ChartBalanceActivity.this, PrefsActivity.class);
            startActivity(intent7);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onStart() {
        // onStop sets the lock flag and clears the app-status flag, so returning after a stop asks
        // for the PIN unless the app-status flag was raised in between.
        super.onStart();
        // check pin code
        if (isLogged.getLockStatus() && !isLogged.getAppStatus()) {
            requestPinCode();
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        isLogged.setLockStatus(true); //to open at app back boot
        isLogged.setAppStatus(false);  // to open at app back boot
        // Paired with db.open in onRestart, so the adapter is closed while the screen is stopped.
        db.close();
    }

    @Override
    public void onResume(){
        super.onResume();
        //show title
        getSupportActionBar().setTitle(R.string.text_chart);

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        db.close();
    }

    @Override
    public void onRestart(){
        super.onRestart();
        // onRestart runs before onStart, so the database is open again before the PIN check reads
        // the stored password.
        db.open();
    }

    @Override
    public void onBackPressed() {
        // Back starts MainActivity with the app-status flag raised instead of popping this
        // activity.
        isLogged.setAppStatus(true);
        Intent intent1 = new Intent(ChartBalanceActivity.this, MainActivity.class);
        startActivity(intent1);
    }

    //pin code
    public void requestPinCode() {
        // An empty stored password switches both PIN preferences off with a synchronous commit and
        // shows no prompt. Otherwise PinCodeActivity starts with calling_activity 2.
        SharedPreferences prefsS = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (prefsS.getBoolean("switch_pincode", false)) {
            String pin = db.getPasswordValue();
            if (pin.equals("")) {
                SharedPreferences.Editor editor = prefsS.edit();
                editor.putBoolean("switch_pincode", false);
                editor.putBoolean("passOnPref", false);
                editor.commit();
            } else {
                Intent intent1 = new Intent(ChartBalanceActivity.this, PinCodeActivity.class);
                intent1.putExtra("calling_activity", 2);
                startActivity(intent1);
            }
        }
    }
}
