/*
 * Lets the user pick the default currency from the database list, showing the picked currency's
 * symbol, and stores the choice with db.setDefaultCurrency before going to PrefsActivity. The
 * spinner is filled from getAllCurrencies, and its positions are turned into ids with
 * db.getCurrencyID, so both must use the same order. It shares the lifecycle pattern of the budget
 * screen: the database opens in onCreate and onRestart and closes in onStop and onDestroy, and the
 * lock and app-status flags on isLoggedApplication decide in onStart whether requestPinCode shows
 * the PIN screen.
 */
package lt.cyriza.manopiniginelt;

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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Currency;

public class CurrencyManagerActivity extends BaseActivity {
	DBAdapter db = new DBAdapter(this);
	isLoggedApplication isLogged;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isLogged = ((isLoggedApplication) getApplication());		
		isLogged.initializeOrientation(this);
		
		
		setContentView(R.layout.activity_managecurrency);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(view -> onBackPressed());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		db.open();
		int defaultCurrencyID = db.getDefaultCurrency();
		
		final Spinner spinner = (Spinner) findViewById(R.id.spinnerCurrManager);
		ArrayAdapter<String> currencySpinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getCurrencyList());
		currencySpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
	    spinner.setAdapter(currencySpinnerArrayAdapter);
		// Position of the current default in the list; -1 if the stored tag matches no built
		// string.
		int defCurrencyPosition = (getCurrencyList()).indexOf(db.getCurrencyTag(defaultCurrencyID));
	    spinner.setSelection(defCurrencyPosition, false);
		
		// The listener is attached only after this, so the starting symbol is set by hand here.
		resetCurrencySymbol(db.getCurrencyID(defCurrencyPosition));
	    
	    spinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				int currencyID = db.getCurrencyID(pos);
				resetCurrencySymbol(currencyID);				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_menu_save, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    
	    case R.id.itemAddIcon: {
	    	saveAction(); break;
	    }
	    // Any item other than save raises app status and opens PrefsActivity without storing
	    // anything.
	    default:
	    	{	isLogged.setAppStatus(true);
				startActivity(new Intent(this, PrefsActivity.class));
	    	}
	    	}
	    return true;
	}
	
	private ArrayList<String> getCurrencyList(){
		ArrayList<String> dataList = new ArrayList<>();
		Cursor cursor = null;
		try 
		{
			cursor = db.getAllCurrencies();
			if (cursor.moveToFirst()){
				do {
						dataList.add(cursor.getString(2) + " " +(cursor.getString(1)));	
					} while (cursor.moveToNext());	
			}
		}
		finally 
		{
	        if (cursor != null)
	            cursor.close();
	    }
		return dataList;
	}	
	
	
	 public void resetCurrencySymbol(int currencyID){
			// Currency.getInstance needs a valid ISO 4217 code and throws otherwise; getSymbol
			// gives the symbol for the default locale, e.g. a euro sign for EUR.
			String currencySymbol = Currency.getInstance(db.getCurrencyIso(currencyID)).getSymbol();
	 		((TextView) findViewById(R.id.currencySymbol)).setText(currencySymbol);
	 	}
	 
	 /**
	  * Stores the selected currency as the default, then opens PrefsActivity; app status is raised
	  * first so that screen's lock check sees in-app navigation.
	  */
	 public void saveAction() {
		isLogged.setAppStatus(true);
		Intent back = new Intent(this, PrefsActivity.class);
		final Spinner spinner = (Spinner) findViewById(R.id.spinnerCurrManager);
		int currencyPosition = spinner.getSelectedItemPosition();
		int currencyID = db.getCurrencyID(currencyPosition);
		db.setDefaultCurrency(currencyID);	
		Toast.makeText(getBaseContext(), R.string.text_CurrencyChanged, Toast.LENGTH_SHORT).show();
		this.startActivity(back);
		 }
	 
	 @Override
		public void onStart() {
			super.onStart();
			// Same rule as elsewhere: ask for the PIN only when locked and not arriving by in-app
			// navigation.
			if ((isLogged.getLockStatus()) && (!isLogged.getAppStatus())){requestPinCode();}
		}
	 
	 @Override
		public void onStop() {
			super.onStop();
			// Locking and clearing app status here is what makes the next onStart ask for the PIN
			// after leaving the app.
			isLogged.setLockStatus(true);
			isLogged.setAppStatus(false);
			db.close();
		}

		@Override
		public void onResume(){
			super.onResume();
			getSupportActionBar().setTitle(R.string.text_manageCurrency);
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
			return;
		}
	 
	 /**
	  * Turns both PIN preferences off when no password is stored; otherwise starts PinCodeActivity
	  * with calling_activity 2.
	  */
	 public void requestPinCode(){
		    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		    final boolean pinCodeRequired = sharedPrefs.getBoolean("switch_pincode", false);
		    if(pinCodeRequired){ 
		    	if (db.getPasswordValue().equals("")){
		    		SharedPreferences.Editor editor = sharedPrefs.edit();
		    		editor.putBoolean("switch_pincode", false);
		    		editor.putBoolean("passOnPref", false);
		    		editor.commit();
		    	} else {
		    		Intent i = new Intent(this, PinCodeActivity.class);
		    		i.putExtra("calling_activity", 2);
		    		startActivity(i);
		    		return;
		    	};
		    } else {return;};
		}
}
