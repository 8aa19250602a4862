/*
 * Entry screen that chooses between first-run setup and a short splash delay. When the stored init
 * flag is not 1, it shows a dialog that cannot be cancelled, for picking the language and default
 * currency. The dialog's OK button saves both choices, marks setup as done, applies the language
 * and opens MainActivity. Otherwise the screen waits SPLASH_TIME_OUT milliseconds and then opens
 * MainActivity as a new task.
 */
package lt.cyriza.manopiniginelt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Locale;

public class InitActivity extends BaseActivity {
// Languages supported: 1=lt 2=en etc.
    isLoggedApplication isLogged;
    DBAdapter db = new DBAdapter(this);
    /**
     * Splash delay in milliseconds, one second.
     */
    private static int SPLASH_TIME_OUT = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLogged = (isLoggedApplication) getApplication();
        db.open();
        isLogged.initializeOrientation(this);
        setContentView(R.layout.activity_init);

        boolean initSettings;
        // Only a stored value of 1 counts as finished setup; any other value shows the dialog.
        int recordStatus = db.getInitSettings();
        if (recordStatus == 1){initSettings = true;}
        else {initSettings = false;}

        if (initSettings == false){
                dialogInitSettings().show();
                } else {startNewHandler();
            }
        }

    /**
     * Only builds the dialog; onCreate is what shows it.
     */
    public Dialog dialogInitSettings() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final String[] languageArray = getResources().getStringArray(R.array.language_list);
        String deviceLocale = Resources.getSystem().getConfiguration().locale.toString();
        int defaultLangID = 1;
        // A device locale of exactly lt_LT preselects id 1. Any other locale, even lt with another
        // country, preselects id 2. The spinner index is the id minus 1, so language_list must put
        // Lithuanian first.
        if (deviceLocale.equals("lt_LT") == true) {defaultLangID = 1;} else {defaultLangID = 2;}

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.init_dialog, null, false);


        final Spinner langSpinner = (Spinner) view.findViewById(R.id.spinnerLanguage);
        final Spinner currSpinner = (Spinner) view.findViewById(R.id.spinnerCurrency);

        ArrayAdapter<String> currencyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getCurrencyList());
        ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, languageArray);

        // Drop down layout style - list view with radio button
        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner

        currSpinner.setAdapter(currencyAdapter);
        // Preselects the entry whose text is exactly "EUR Euro". getCurrencyList runs its query
        // again to build the list for this lookup.
        currSpinner.setSelection(getCurrencyList().indexOf("EUR Euro"), false);
        currSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View v, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        langSpinner.setAdapter(languageAdapter);
        langSpinner.setSelection(defaultLangID-1, false);
        langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View v, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        alert.setView(view);
        // Back presses cannot dismiss the dialog, so the only way out is OK, which writes the
        // settings.
        alert.setCancelable(false);
        alert.setTitle(R.string.text_initialSetup);
        alert.setNegativeButton(R.string.btn_prefOK, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // The spinner position is passed, not a row id; positions follow the row order of
                // getAllCurrencies.
                int currencyID = db.getCurrencyID(currSpinner.getSelectedItemPosition());
                // Positions start at 0 and language ids at 1, so position 1 gives id 2.
                int languageID = langSpinner.getSelectedItemPosition()+1;
                db.setInitSettings(1);
                db.setDefaultCurrency(currencyID);
                db.setDefaultLocale(languageID);
                setLocale(languageID);
                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                startActivity(intent);
                // Removes the setup screen, so pressing back from MainActivity does not return
                // here.
                finish();
            }
        });

         return alert.create();
        }

    /**
     * Each entry is column 2, a space, then column 1 of a currency row. The cursor is closed even
     * if reading fails.
     */
    private ArrayList<String> getCurrencyList() {

        ArrayList<String> currencies = new ArrayList<String>();
        Cursor cur = null;
        try {
            cur = db.getAllCurrencies();
            if (cur.moveToFirst()) {
                do {
                    currencies.add(cur.getString(2) + " " + cur.getString(1));
                } while (cur.moveToNext());
            }
        }
        finally {if (cur != null) { cur.close();}}

     return currencies;
    }

    public void setLocale(int languageID){
        Locale myLocale;
        String lang;
        // Id 1 maps to "lt" and every other id maps to "en".
        if (languageID == 1){lang = "lt";} else {lang = "en";}
        myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        // Changes both the JVM default locale and the base context's resource configuration.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    private void startNewHandler() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start your app main activity
                Intent i = new Intent(getBaseContext(), MainActivity.class);
                // NEW_TASK combined with CLEAR_TOP, plus the finish below, keeps the splash screen
                // off the back stack.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Closed here and in onDestroy, and reopened in onRestart.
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


}
