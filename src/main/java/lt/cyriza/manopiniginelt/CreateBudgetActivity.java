/*
 * Collects a name, starting balance, currency and exchange rate for a new budget, then writes the
 * budget and a default set of expense and income categories through DBAdapter. The rate row is
 * shown only while the chosen currency differs from the default one, and both number fields take
 * input only through the calculator dialog opened by onClickMagic. onCreate opens the database,
 * onStop and onDestroy close it and onRestart reopens it, so every db call must fall between
 * these. The lock and app-status flags on isLoggedApplication decide in onStart whether
 * requestPinCode runs: onStop raises the lock, while in-app navigation sets app status to true
 * first.
 */
package lt.cyriza.manopiniginelt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

public class CreateBudgetActivity extends BaseActivity {
	/**
	 * Created with this activity as its context but not usable until db.open() in onCreate.
	 */
	DBAdapter db = new DBAdapter(this);
	/**
	 * Wires the buttons of the calculator layout each time onClickMagic inflates it.
	 */
	CalculatorAdapter ca = new CalculatorAdapter(this);
	/**
	 * Application-wide holder of the lock and app-status flags; assigned in onCreate before any
	 * lifecycle method reads it.
	 */
	isLoggedApplication isLogged;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the currency queries below, which all go through db.
		db.open();
		isLogged = ((isLoggedApplication) getApplication());		
		isLogged.initializeOrientation(this);
		
		setContentView(R.layout.activity_createbudget);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {onBackPressed();}});
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		final Spinner currencySpinner = (Spinner) findViewById(R.id.spinnerCreateCurrency);
		final int defaultCurrencyID = db.getDefaultCurrency();
		final TextView textRate = (TextView) findViewById(R.id.textCB4);
        // Appends the default currency's ISO code to the layout's label text, so the rate reads as
        // relative to that currency.
        textRate.append (" " + db.getCurrencyIso(defaultCurrencyID) +" "+ getString(R.string.account_currency_rate2));
		final EditText editTextRate = (EditText) findViewById(R.id.editCB4);
		
		// Hidden at first because the spinner starts on the default currency, for which no rate is
		// asked.
		textRate.setVisibility(View.GONE);
        editTextRate.setVisibility(View.GONE);
        
		ArrayAdapter<String> currencySpinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getCurrencyList());
		currencySpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
	    currencySpinner.setAdapter(currencySpinnerArrayAdapter);
	    // The default currency's tag must match one of the "column2 column1" strings built by
	    // getCurrencyList, otherwise indexOf gives -1; the list is queried a second time here.
	    currencySpinner.setSelection((getCurrencyList()).indexOf(db.getCurrencyTag(defaultCurrencyID)),false);
	    currencySpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				// Spinner positions are turned into currency ids by db.getCurrencyID, so its
				// ordering must match the row order of getAllCurrencies used to fill the list.
				int newCurrencyID = db.getCurrencyID(pos);
				if (defaultCurrencyID==newCurrencyID){
					textRate.setVisibility(View.GONE);
					editTextRate.setVisibility(View.GONE);
					} else {
					textRate.setVisibility(View.VISIBLE);
					editTextRate.setVisibility(View.VISIBLE);
				};					
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});
	    
	    // With no key listener and no cursor the field can't be typed into; values arrive only
	    // from the calculator dialog.
	    editTextRate.setCursorVisible(false);
		editTextRate.setKeyListener(null);
		editTextRate.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {onClickMagic(editTextRate);	}});	
		editTextRate.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			// Focus also opens the calculator, so reaching the field without a tap still goes
			// through the dialog.
			public void onFocusChange(View v, boolean hasFocus) {if (hasFocus==true) onClickMagic(editTextRate);}	});
		
		final EditText eBalanceC = (EditText) findViewById(R.id.editCB2);
		eBalanceC.setCursorVisible(false);
		eBalanceC.setKeyListener(null);
		eBalanceC.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {onClickMagic(eBalanceC);	}});	
		eBalanceC.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {if (hasFocus==true) onClickMagic(eBalanceC);}	});}
		

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_menu_save, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The save item stores the budget; any other item raises app status and returns to
	    // BudgetManagerActivity with return_flag 1.
	    switch (item.getItemId()) {
	    
	    case R.id.itemAddIcon: saveBudget(); break;
	    
	    default:
	    			// Raised before leaving so the lock check in onStart sees in-app navigation
	    			// rather than a return from outside.
	    			isLogged.setAppStatus(true);
					Intent back = new Intent(this, BudgetManagerActivity.class);
					back.putExtra("return_flag", 1);
					startActivity(back);
	    	}
	    return true;
	}


	/**
	 * Reads the form and, when the name is not blank, stores the budget with its default
	 * categories and returns to BudgetManagerActivity; a blank name only shows an error toast.
	 */
	public void saveBudget() {
		int defaultCurrencyID = db.getDefaultCurrency();
		final Spinner spinner = (Spinner) findViewById(R.id.spinnerCreateCurrency);
		final EditText txtMainAccount = (EditText) findViewById(R.id.editCB1);
		final EditText eBalanceC = (EditText) findViewById(R.id.editCB2);
		final EditText editTextRate = (EditText) findViewById(R.id.editCB4);

		final String name = txtMainAccount.getText().toString();
		String balance = eBalanceC.getText().toString();
		String rate = editTextRate.getText().toString();
		int currencyID = db.getCurrencyID(spinner.getSelectedItemPosition());
		if (name.trim().equals("")) {
            Toast.makeText(getBaseContext(), R.string.text_accountEmptyNameError, Toast.LENGTH_LONG).show();} else  {
            // Blank fields fall back to a balance of 0.0 and a rate of 1.0; unparsable text gets
            // the same values in the catch blocks below.
            if (balance.trim().equals("")) {balance = "0.0";};
            if (rate.trim().equals("")) {rate = "1.0";};
            double balanceD;
            double balanceRounded;
            double rateD;
            try {
            	balanceD = Double.parseDouble(balance);
            } catch(NumberFormatException nfe) {
            	balanceD = 0.0;
            };
            try {
            	rateD = Double.parseDouble(rate);
            } catch(NumberFormatException nfe) {
            	rateD = 1.0;
            };
            // The rate is kept only for a foreign currency and only if positive; for the default
            // currency it is always 1.0.
            if (defaultCurrencyID != currencyID){
            	if (rateD<=0) {rateD = 1.0;};} else {	rateD = 1.0;	};
            // Rounds to two decimals, e.g. 7.456 becomes 745.6, rounds to 746 and gives 7.46; the
            // rate is rounded the same way.
            balanceRounded = Math.round(balanceD*100D)/100D;
            rateD = Math.round(rateD*100D)/100D;
        	Resources resources = getResources();
            String[] groupNamesArray = resources.getStringArray(R.array.initGroups);
			int len = groupNamesArray.length;
			   
			String balanceText = Double.toString(balanceRounded);
			String rateText = Double.toString(rateD);
			String txtIcon = getString(R.string.txt_icon_default_value);
            // The returned row id links every category inserted below to this budget.
            long row = db.insertBudget(name,balanceText,currencyID,rateText);
			// Each group name becomes a top-level category with parent 0 and position x, and x
			// also picks its child array.
			for (int x=0;x<len;x=x+1){
	        	long catId = db.insertCategory(groupNamesArray[x], row, 2, 0, x, txtIcon);
	        	String[] expCategory;
	        	// Only indices 0 to 8 have child arrays; any further group gets no children.
	        	switch (x){
	        	case 0:  expCategory = resources.getStringArray(R.array.initExCat1);break;
	        	case 1:  expCategory = resources.getStringArray(R.array.initExCat2);break;
	        	case 2:  expCategory = resources.getStringArray(R.array.initExCat3);break;
	        	case 3:  expCategory = resources.getStringArray(R.array.initExCat4);break;
	        	case 4:  expCategory = resources.getStringArray(R.array.initExCat5);break;
	        	case 5:  expCategory = resources.getStringArray(R.array.initExCat6);break;
	        	case 6:  expCategory = resources.getStringArray(R.array.initExCat7);break;
	        	case 7:  expCategory = resources.getStringArray(R.array.initExCat8);break;
	        	case 8:  expCategory = resources.getStringArray(R.array.initExCat9);break;
	        	default: expCategory  = new String[0];break;}
	        	int len2 = expCategory.length;
	        	
	        	for (int y=0;y<len2;y=y+1){
		        	// Children carry catId as their parent and y as their position within the
		        	// group.
		        	db.insertCategory(expCategory[y], row, 3, catId, y, txtIcon);
	        	};

	        	};
			// Income categories are added as top-level entries with parent 0, numbered by their
			// order in the array.
			String[] incomesCat = resources.getStringArray(R.array.initIncCat);
        	int len3 =incomesCat.length;
			for (int i=0;i<len3;i=i+1){
        		db.insertCategory(incomesCat[i], row,1,0,i, txtIcon);
        	};
			
		Toast.makeText(getBaseContext(), R.string.text_accountCreated, Toast.LENGTH_SHORT).show();
		// Set before leaving so the next screen is treated as in-app navigation.
		isLogged.setAppStatus(true);
		Intent back = new Intent(this, BudgetManagerActivity.class);
		back.putExtra("return_flag", 1);
		startActivity(back);
		}};
    
	
	/**
	 * Builds one "column2 column1" string per currency row, in cursor order; the finally block
	 * closes the cursor even if reading throws.
	 */
	private ArrayList<String> getCurrencyList(){
		ArrayList<String> dataList = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = db.getAllCurrencies();
			if (cursor.moveToFirst()){
				do {
						dataList.add(cursor.getString(2) + " " +(cursor.getString(1)));	
					} while (cursor.moveToNext());	
			}
		}
		finally {
	        if (cursor != null)
	            cursor.close();
	    }
		return dataList;
	}	
	
	
	/**
	 * Opens the calculator layout in a dialog prefilled with the field's current text; the insert
	 * button copies the result back into the field and closes the dialog.
	 */
	public void onClickMagic(final EditText field) {
		LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View textEntryViewC = li.inflate(R.layout.calculator_full, null, false);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(textEntryViewC);
        final AlertDialog alert = builder.create();
        alert.show();
		// Closing by tapping outside leaves the field unchanged, since only the insert button
		// writes back.
		alert.setCanceledOnTouchOutside(true);
		ca.calcMain(textEntryViewC);
		final Button button = (Button) textEntryViewC.findViewById(R.id.buttonInsert);
		final EditText editTxt1 = (EditText) textEntryViewC.findViewById(R.id.txt1);
		// An empty field leaves the calculator's own starting text in place.
		if (field.getText().length() >0) {editTxt1.setText(field.getText().toString());}
		button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						field.setText(editTxt1.getText().toString());
						alert.dismiss();}	});
		
		}
	

	@Override
	public void onStart() {
		super.onStart();
		// The PIN screen is requested only when the lock is on and the app-status flag is false,
		// as after onStop without in-app navigation.
		if ((isLogged.getLockStatus()==true) && (isLogged.getAppStatus()==false)){requestPinCode();};
	}

	@Override
	public void onStop() {
		super.onStop();
		// Locks the app and clears app status, then closes the database; onRestart reopens it
		// before the activity is shown again.
		isLogged.setLockStatus(true);
		isLogged.setAppStatus(false);
		db.close();
	}



	@Override
	public void onResume(){
		super.onResume();
		getSupportActionBar().setTitle(R.string.text_createBudget);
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
		// Marks the return as in-app navigation so the previous screen's lock check does not ask
		// for the PIN.
		isLogged.setAppStatus(true);
		return;
	}

/**
 * If the PIN switch is on but the stored password is empty, both preference switches are turned
 * off so it stops asking; otherwise PinCodeActivity starts with calling_activity 2.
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
    		Intent intent = new Intent(this, PinCodeActivity.class);
    		intent.putExtra("calling_activity", 2);
    		startActivity(intent);
    		return;
    	};
    } else {return;};
}
}
