/*
 * Lets the user change the app language. onCreate preselects the spinner at the stored locale id.
 * Save stores and applies a changed choice, then restarts the app process into MainActivity with
 * ProcessPhoenix so every screen is rebuilt. Locking follows the same flow as the other
 * activities: in-app navigation sets the app status, onStop sets the lock and clears the status,
 * and onStart asks for a PIN when the app is locked and the status is clear.
 */
package lt.cyriza.manopiniginelt;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.jakewharton.processphoenix.ProcessPhoenix;

import java.util.Locale;

public class LanguageManagerActivity extends BaseActivity {


    isLoggedApplication isLogged;
    DBAdapter db = new DBAdapter(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLogged = (isLoggedApplication) getApplication();
        isLogged.initializeOrientation(this);

        setContentView(R.layout.activity_managelanguage);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Opened here and in onRestart, and closed in onStop and onDestroy.
        db.open();
        // Stored ids start at 1 and spinner positions at 0, so a stored id of 2 selects position
        // 1.
        int selectedPosition = db.getDefaultLocale()-1;

        String[] languageArray = getResources().getStringArray(R.array.language_list);

        final Spinner langSpinner = (Spinner) findViewById(R.id.spinnerLangManager);
        // Creating adapter for spinner
        ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, languageArray);
        // Drop down layout style - list view with radio button
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        langSpinner.setAdapter(languageAdapter);
        langSpinner.setSelection(selectedPosition, false);

        langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View v, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.action_bar_menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Items other than the save icon go back to the preferences screen. The app status is set
        // first so that screen's onStart skips the PIN.
        if (item.getItemId() != R.id.itemAddIcon){
            isLogged.setAppStatus(true);
            startActivity(new Intent(this, PrefsActivity.class));
        } else { saveAction(); }
        return true;
    }

    /**
     * The process restart happens whether or not the language changed.
     */
    public void saveAction(){
        isLogged.setAppStatus(true);
        Spinner spinner = (Spinner) findViewById(R.id.spinnerLangManager);
        int selectedLanguageID = (spinner.getSelectedItemPosition()+1); //Spinner has 0 first, here db id starts with 1
        int currentLocale = db.getDefaultLocale();
            // The new id is written and applied only when it differs from the stored one.
            if (currentLocale != selectedLanguageID){
                db.setDefaultLocale(selectedLanguageID);
                setLocale(selectedLanguageID);
            }
        // ProcessPhoenix ends the current process and starts a new one at MainActivity, so all
        // in-memory application state starts fresh.
        ProcessPhoenix.triggerRebirth(this, new Intent(this, MainActivity.class));
    }

    public void setLocale(int languageID){
        Locale myLocale;
        String lang;
        // Id 1 gives "lt" and any other id gives "en".
        if (languageID == 1){lang = "lt";} else {lang = "en";}
        myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onStart() {
        super.onStart();
        boolean lockAppOn;
        lockAppOn = isLogged.getLockStatus();
        boolean appStarted = isLogged.getAppStatus();
        // The PIN is asked for only when the lock is set and no in-app navigation has set the app
        // status since the last onStop.
        if (lockAppOn && !appStarted){
            requestPinCode();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // During in-app navigation this runs after the next activity's onStart, so it only affects
        // the next return from outside the app.
        isLogged.setLockStatus(true);
        isLogged.setAppStatus(false);
        db.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        getSupportActionBar().setTitle(R.string.text_manageLanguage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        db.close();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        db.open();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isLogged.setAppStatus(true);
    }

    /**
     * If the PIN switch is on and the stored password is empty, both PIN preferences are turned
     * off. Otherwise PinCodeActivity starts with calling_activity set to 2.
     */
    public void requestPinCode(){
        SharedPreferences optionsPref  = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        boolean pinCodeOn = optionsPref.getBoolean("switch_pincode", false);
        if (pinCodeOn){
            String password = db.getPasswordValue();
            if (password.equals("")){
                SharedPreferences.Editor editor;
                editor = optionsPref.edit();
                editor.putBoolean("switch_pincode", false);
                editor.putBoolean("passOnPref", false);
                editor.commit();
            }else {
                Intent intent = new Intent(this, PinCodeActivity.class);
                intent.putExtra("calling_activity", 2); //int the variable is "2"
                startActivity(intent);
            }
        }
    }


}
