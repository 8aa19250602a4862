package lt.cyriza.manopiniginelt;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Screen for moving money between two budgets: saves a linked pair of transfer rows, one per
 * budget, after checking the amount, the accounts and their currencies.
 */
public class TransferActivity extends BaseActivity {
	
	String[] budgets;
	/**
	 * Both adapters are built with the activity before onCreate; db is opened in onCreate and
	 * reopened in onRestart because onStop closes it.
	 */
	DBAdapter db = new DBAdapter(this);
    CalculatorAdapter ca = new CalculatorAdapter(this);
	isLoggedApplication isLogged;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		isLogged = (isLoggedApplication)getApplication();
        db.open();
		
		isLogged.initializeOrientation(this);
        setContentView(R.layout.activity_transfer);
        
        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        //Toolbar.OnClickListener
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }); 
        
        
        // The amount label starts with the default budget's currency symbol until the first
        // spinner reports a selection.
        int budgetId = db.getDefaultBudget();
        int budgetCurrency = db.getBudgetCurrency(budgetId);
        String budgetCurrencyText = db.getCurrencyIso(budgetCurrency);
        final TextView amountText = (TextView)findViewById(R.id.textView1);
        amountText.setText(getString(R.string.text_inc1) + " (" + budgetCurrencyText + "):");
        
        Cursor c = null;
        try {
	        c = db.getAllBudgets();
	        // The array length is the cursor row count, so every slot is filled by the loop below;
	        // an empty budget table gives an empty array and empty spinners.
	        budgets = new String[c.getCount()];
	        
	        if(c != null && c.getCount() > 0){
	        	
	        	int i = 0;
	        	if (c.moveToFirst()){
	    			do{
	    				int dBudgetId = c.getInt(0);
	    				int dBudgetCurrency = db.getBudgetCurrency(dBudgetId);
	    				String dBudgetCurrencyText = db.getCurrencyIso(dBudgetCurrency);
	    				// Column 0 is read as the budget id and column 1 as its name; entries stay
	    				// in cursor order, so a spinner position doubles as the row index passed
	    				// to getBudgetIdAt.
	    				budgets[i] = c.getString(1) + " (" + dBudgetCurrencyText + ")";
	    				i++;
	        		} while (c.moveToNext());
	    		}
	        	
	        	
	        }
        } finally {
        	if (c != null){
        		c.close();
        	}
        }

		final Spinner spinnerAccounts1 = (Spinner) findViewById(R.id.spinner1);
		final Spinner spinnerAccounts2 = (Spinner) findViewById(R.id.spinner2);

/********************************Account 1 spinner ************************************/
		
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, budgets);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAccounts1.setAdapter(adapter1);
		
		spinnerAccounts1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				//-- Reset the amount text view with the new currency symbol --//
				int budgetId = db.getBudgetIdAt(position);
				int budgetCurrency = db.getBudgetCurrency(budgetId);
		        String budgetCurrencyText = db.getCurrencyIso(budgetCurrency);
		        amountText.setText(getString(R.string.text_inc1) + " (" + budgetCurrencyText + "):");				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
			
		});

/********************************Account 2 spinner ************************************/
		
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, budgets);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAccounts2.setAdapter(adapter2);
		
		// Starting the second spinner on the second budget keeps the two spinners apart by
		// default, since equal positions are rejected on save.
		if (budgets.length > 1){
			// Passing false skips the selection animation.
			spinnerAccounts2.setSelection(1, false); //Sets the selection item to 2nd by default, if exists.
		}
		
		spinnerAccounts2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
        //***************Initialize Default Date and Time values**************
        Calendar cal = Calendar.getInstance();
		    // The date button text uses the system short date pattern, and saveAction parses it
		    // back with the same pattern, so both must keep using getSystemDatePattern.
		    String dateFormat = isLogged.getSystemDatePattern();
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		SimpleDateFormat stf = new SimpleDateFormat("HH:mm");
		
		String textDate = sdf.format(cal.getTime());
		String textTime = stf.format(cal.getTime());
		((Button)findViewById(R.id.buttonDate)).setText(textDate);
        ((Button)findViewById(R.id.buttonTime)).setText(textTime);
        
    //************************************************************************    
		
		//*****************onClick functionality for the Calculator************ 
		EditText eText = (EditText) findViewById(R.id.editTransfer);
		
    	// With no key listener and no cursor the field cannot be typed into; its value only comes
    	// from the calculator dialog.
    	eText.setCursorVisible(false);
    	eText.setKeyListener(null);
		
		//When the edit field is clicked:
		eText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Call the method to launch the calculator:
				onClickMagic();
			}
		});
	    
		//When a cursor is placed into the edit field (onFocus):
		eText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			//Call the method to launch the calculator if the hasFocus() field is true:
			@Override
		  	public void onFocusChange(View v, boolean hasFocus) {
		   		// Focus as well as click opens the calculator, so the first tap on an unfocused
		   		// field is not lost.
		   		if (hasFocus) {
		   			onClickMagic();
		   		}
		  	}
		});	
	    
        //************************************************************************   
        
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.action_bar_menu_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		switch(id){
			//Calls the method to save the Transfer:
			case R.id.itemAddIcon:
				saveAction();
				break;
			//Any other item moves back to the MainActivity:
			default:
				// Marking the app as in use before leaving keeps onStart of the next screen from
				// asking for the PIN.
				isLogged.setAppStatus(true);
				Intent i = new Intent (this, MainActivity.class);
				startActivity(i);
				break;
		}
		return true;
	}

	//Method called from the custom datePickerDialog button:
    public void showDatePickerDialog1(View v) {
        DialogFragment newFragment = new DatePickerFragm();
        newFragment.show(getFragmentManager(), "DatePicker");
    }
    
    //Method called from the custom timePickerDialog button:
    public void showDatePickerDialog2(View v){
    	DialogFragment newFragment = new TimePickerFragm();
    	newFragment.show(getFragmentManager(), "TimePicker");
    }
    
	public void saveAction(){
		EditText eText = (EditText)findViewById(R.id.editTransfer);
		EditText eText1 = (EditText)findViewById(R.id.editComment);
		String sTotalValue = eText.getText().toString();
		String sComment = eText1.getText().toString();
		double dTotalValue = 0;
		// Set to 1 only when parsing succeeds, so the two error branches below can tell "zero or
		// less" apart from "not a number".
		int checkNullVal = 0;
		
		// A blank field becomes 0.0, which parses and so reports the zero-amount error instead of
		// the format error.
		if (sTotalValue.trim().equals("")){
			sTotalValue = "0.0";
		}
		
		//see if the entry is a valid number
		try{
			dTotalValue = Double.parseDouble(sTotalValue);
			checkNullVal = 1;
		} catch (NumberFormatException e){
			dTotalValue = 0.0;
		}
		
		//limit amount to 2 decimal places:
		double rounding1 = 100.0;
		// Rounds to cents, e.g. 12.345 becomes 12.35 and 0.004 becomes 0.0, which then fails the
		// 0.01 minimum.
		dTotalValue = Math.round(dTotalValue * rounding1) / rounding1;
		
		if (dTotalValue < 0.01 && checkNullVal == 1){
			Toast.makeText(getBaseContext(), R.string.text_incZeroError, Toast.LENGTH_LONG).show();
		} else if (dTotalValue < 0.01 && checkNullVal == 0){
			//Checking to see if the entry doesn't comply Double.parseDouble formatting:
			Toast.makeText(getBaseContext(), R.string.text_incNumberFormatError, Toast.LENGTH_LONG).show();
		} else{
		
		//Get dates:
			//Getting the date from datePickerDialog:
			Button bDate = (Button)findViewById(R.id.buttonDate);
			Button bTime = (Button)findViewById(R.id.buttonTime);
			String sDate = bDate.getText().toString();
			
			SimpleDateFormat sdtf = new SimpleDateFormat(isLogged.getSystemDatePattern());
			SimpleDateFormat sdti = new SimpleDateFormat("yyyy-MM-dd");
			
	    	Date dateTr;
	    	String dateTrT;
	    	String timeTr;
	    	
	    	try {
	    			dateTr = sdtf.parse(sDate);
	    		} catch (ParseException e) {
	    			e.printStackTrace();
	    			dateTr = null;
	    		}
	    	// The stored date is always written as yyyy-MM-dd whatever the display pattern, e.g. a
	    	// shown date for 5 March 2024 is saved as 2024-03-05.
	    	dateTrT = sdti.format(dateTr);
	    	
	    	timeTr = bTime.getText().toString();
	    	
			int budSpinner1 = ((Spinner)findViewById(R.id.spinner1)).getSelectedItemPosition();
			int budSpinner2 = ((Spinner)findViewById(R.id.spinner2)).getSelectedItemPosition();

			// A position of -1 means a spinner has no selection, which happens when there are no
			// budgets.
			if (budSpinner1 < 0 || budSpinner2 < 0){
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(R.string.text_transAccountError);
				alert.setMessage(R.string.text_traAccountMissing);
				alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
				AlertDialog alertDialog = alert.create();
				alertDialog.show();
				alertDialog.setCanceledOnTouchOutside(true);
			} else if (budSpinner1 == budSpinner2){
				AlertDialog.Builder errAlert = new AlertDialog.Builder(this);
				errAlert.setTitle(R.string.text_transAccountMatchError);
				errAlert.setMessage(R.string.text_traAccountsMatch);
				errAlert.setNeutralButton("OK", new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
				AlertDialog errDialog = errAlert.create();
				errDialog.show();
				errDialog.setCanceledOnTouchOutside(true);
			} else{
				
				int sBudgetId = db.getBudgetIdAt(budSpinner1);
				int dBudgetId = db.getBudgetIdAt(budSpinner2);
				int sBudgetCurrency = db.getBudgetCurrency(sBudgetId);
				int dBudgetCurrency = db.getBudgetCurrency(dBudgetId);
				
				Log.i("sourceBudgetId ", sBudgetId + "");
				Log.i("destBudgetId ", dBudgetId + "");
				Log.i("sBudgetCurrency ", sBudgetCurrency + "");
				Log.i("dBudgetCurrency ", dBudgetCurrency + "");
				
				// Transfers are only saved between budgets whose default currency matches;
				// otherwise the mismatch dialog is shown and nothing is written.
				if (sBudgetCurrency == dBudgetCurrency){
					
					Double sourceRate = db.getBudgetRate(sBudgetId);
					Double destinationRate = db.getBudgetRate(dBudgetId);
					
					// A rate is the budget-currency amount of one default-currency unit, so the
					// destination amount is the entered amount times destinationRate/sourceRate,
					// e.g. rates 2.0 and 4.0 with 10.00 entered give 20.00.
					Double conversionRate = destinationRate/sourceRate;
					Double destinationAmount;

					destinationAmount = conversionRate*dTotalValue;

					//limit amount to 2 decimal places:
					destinationAmount = (Math.round(destinationAmount * rounding1)) / rounding1;
					
					String sAmount = Double.toString(dTotalValue);
					String sAmount1 = Double.toString(destinationAmount);
					
					// The destination row gets type "3" and the source row type "4"; each row
					// records its own budget first and the other budget second.
					long destinationRowId = db.insertTransfer(sAmount1, sComment, dateTrT, timeTr, dBudgetId, sBudgetId, "3");
					long sourceRowId = db.insertTransfer(sAmount, sComment, dateTrT, timeTr, sBudgetId, dBudgetId, "4");
					
					//Linking the two transfer records to each other:
					if (destinationRowId != -1 && sourceRowId != -1){
						db.updateTransferID(destinationRowId, sourceRowId);
						db.updateTransferID(sourceRowId, destinationRowId);
					}
					
					Toast.makeText(getBaseContext(), R.string.text_recordSaved, Toast.LENGTH_SHORT).show();
					
					//Move onto the MainActivity:
					isLogged.setAppStatus(true);
					Intent i = new Intent(this, MainActivity.class);
					startActivity(i);
					
				} else{
					AlertDialog.Builder errAlert = new AlertDialog.Builder(this);
					errAlert.setTitle(R.string.text_transAccountMatchError);
					errAlert.setMessage(R.string.text_traAccountsCurrencyMismatch);
					errAlert.setNeutralButton("OK", new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					});
					AlertDialog errDialog = errAlert.create();
					errDialog.show();
					errDialog.setCanceledOnTouchOutside(true);
				}
			}
		}		
	}

	/************Supporting methods for the calculator ********************/
    public void onClickMagic() {
		  
        LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View textEntryView = li.inflate(R.layout.calculator_full, null, false);
          
    	// Building the AlertDialog instance:
    	AlertDialog.Builder calcDialog = new AlertDialog.Builder(this);  	        	
        calcDialog.setView(textEntryView);
        final AlertDialog alert = calcDialog.create();
        alert.show();
        alert.setCanceledOnTouchOutside(true);
    		
    	//Setting the size of the alert dialog window size:
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float factor = metrics.density;
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int widthDp = (int) (width/factor);
        int heightDp = (int) (height/factor);
        
        // Dialog width in dp: 304 on screens up to 400 dp in either direction, 400 when either
        // side is 401 to 448 dp, otherwise 448; height wraps the content.
        if(widthDp > 400 && heightDp > 400){
        	if((widthDp > 400 && widthDp <= 448) || (heightDp > 400 && heightDp <= 448)){
            	alert.getWindow().setLayout((int) (400*factor), LayoutParams.WRAP_CONTENT); //width 400, height WRAP CONTENT
            } else{
                alert.getWindow().setLayout((int) (448*factor), LayoutParams.WRAP_CONTENT); //width 448, height WRAP_CONTENT
            }
        } else{
            alert.getWindow().setLayout((int) (304*factor), LayoutParams.WRAP_CONTENT); //width 304, height WRAP_CONTENT
        }
    		
    	//Initialising all the required variables:
        ca.calcMain(textEntryView);
    	
    	final Button insertButton = (Button) textEntryView.findViewById(R.id.buttonInsert);
    	final EditText editText = (EditText) findViewById(R.id.editTransfer);
    	final EditText calcInput = (EditText) textEntryView.findViewById(R.id.txt1);
          
        //**********Checking to see if there are any values in the destination editText, if so prefill the calculator:***************
        		
        //Making sure that the editText destination notEmpty():
        if (editText.getText().length() > 0) {
        	//Saving destination text into the source:
        	calcInput.setText(editText.getText().toString());
        }
          
    	//**********Calculating and inserting the result to the destination field***************
    	insertButton.setOnClickListener(new View.OnClickListener() {  
    		@Override
    		public void onClick(View v) {
    			//set the text and dismiss the dialog
    			editText.setText(calcInput.getText().toString());
    			alert.dismiss();
    			} 
    		});    
    }
	
    //**********Activity lifecycle methods and PIN code check methods for the app authenticity =========================================
    @Override
    public void onStart(){
    	super.onStart();
    	// The PIN is asked for only when locked and the app was not just left through one of its
    	// own navigation paths.
    	if(isLogged.getLockStatus() && !isLogged.getAppStatus()){
    		requestPinCode();
    	}
    }
    
    @Override
    public void onStop(){
    	super.onStop();
    	// Leaving the screen locks the app and clears the in-app flag, so a return from outside
    	// triggers the PIN check in onStart.
    	isLogged.setLockStatus(true);
    	isLogged.setAppStatus(false);
    	db.close();
    }
    
    //****************Setting the TitleBar on Resume*************
    @Override
    public void onResume(){
    	super.onResume();
    	getSupportActionBar().setTitle(R.string.text_transfer);
    }

    //****************DB Adapter onDestroy, Restart and onBackPressed method support***********
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	db.close();
    }
    
    @Override
    public void onRestart(){
    	super.onRestart();
    	db.open();
    }
    
    @Override
    public void onBackPressed(){
    	super.onBackPressed();
    	isLogged.setAppStatus(true);
    }
    
    //************PIN Code request method**********
    public void requestPinCode(){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	boolean isChecked = prefs.getBoolean("switch_pincode", false);
    	
    	if(isChecked){
    		
			String passValue = db.getPasswordValue();
			// A PIN switch that is on with no stored password is turned off, so no PIN screen
			// opens without a password to check against.
			if(!passValue.equals("")){
    			
    			Intent i = new Intent(this, PinCodeActivity.class);
	            // The value 2 identifies this screen to PinCodeActivity as the caller.
	            i.putExtra("calling_activity", 2);
	            startActivity(i);
	            
    		} else{
    			
    			SharedPreferences.Editor pEditor = prefs.edit();
    			pEditor.putBoolean("switch_pincode", false);
    			pEditor.putBoolean("passOnPref", false);
    			pEditor.commit();
    			
    		}
    	} 
    }
}
