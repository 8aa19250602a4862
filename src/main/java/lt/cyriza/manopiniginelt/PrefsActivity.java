/*
 * Shows the app's settings screen: onCreate puts a toolbar above the preference list, loads
 * MyPreferenceFragment into pref_container and fills in preference defaults from one of two XML
 * sets, chosen by API level. The lifecycle hooks share the lock and app-status flags on the
 * application object with the other screens, so moves inside the app skip the PIN prompt and a
 * return from outside asks for it. The DBAdapter is opened in onCreate and onRestart and closed in
 * onStop. It also supplies the stored password that decides whether the PIN screen is shown.
 */
package lt.cyriza.manopiniginelt;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

public class PrefsActivity extends AppCompatPreferenceActivity {
    
    isLoggedApplication isLogged;
    DBAdapter db;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.pref_with_actionbar);
        
        isLogged = ((isLoggedApplication) this.getApplication());
        isLogged.initializeOrientation(this);
        
        db = new DBAdapter(this);
        db.open();
        
        // The root LinearLayout is taken as the list's third ancestor, so this depends on how the
        // layout nests its views. The toolbar is inserted at index 0 so that it sits above the
        // preferences.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.toolbar_settings, root, false);
        root.addView(bar, 0);
        setSupportActionBar(bar);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.pref_container, new MyPreferenceFragment())
                .commit();
        
        // With readAgain false, setDefaultValues writes defaults only the first time, so values
        // the user has already set are kept. API 30 and above use the preferences11 set.
        if (Build.VERSION.SDK_INT >= 30) {
            PreferenceManager.setDefaultValues(this, R.xml.preferences11, false);
        } else {
            PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, leads to MainActivity. The app flag is set first
        // so that the next screen's onStart, which runs before this screen's onStop, does not ask
        // for the PIN.
        isLogged.setAppStatus(true);
        Intent intentMain = new Intent(PrefsActivity.this, MainActivity.class);
        startActivity(intentMain);
        
        return true;
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fragment asks for storage through ActivityCompat on this activity, so the answer
        // arrives here and is handed on to it.
        getFragmentManager().findFragmentById(R.id.pref_container).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        if (isLogged.getLockStatus() && !isLogged.getAppStatus()) {
            requestPinCode();
        } // verify PIN code
    }
    
    @Override
    public void onStop() {
        super.onStop();
        
        // set lock status to true
        isLogged.setLockStatus(true);
        // Re-arming the lock and clearing the app flag here means that only a return not marked by
        // an in-app move will prompt for the PIN.
        isLogged.setAppStatus(false);
        
        db.close();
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
    public void onResume() {
        super.onResume();
        getSupportActionBar().setTitle(R.string.text_settings);
        if (db == null) {
            db.open();
        }
    }
    
    @Override
    public void onBackPressed() {
        isLogged.setAppStatus(true);
        Intent intentMain = new Intent(PrefsActivity.this, MainActivity.class);
        startActivity(intentMain);
    }
    
    public void requestPinCode() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // If the PIN switch is on but the stored password is empty, both PIN preferences are
        // turned off instead of opening the PIN screen. Otherwise PinCodeActivity is started with
        // calling_activity set to 2.
        if (prefs.getBoolean("switch_pincode", false)) {
            if (db.getPasswordValue().equals("")) {
                final SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("switch_pincode", false);
                edit.putBoolean("passOnPref", false);
                edit.commit();
            } else {
                Intent pinCodeIntent = new Intent(PrefsActivity.this, PinCodeActivity.class);
                pinCodeIntent.putExtra("calling_activity", 2);
                startActivity(pinCodeIntent);
            }
        }
    }
}
