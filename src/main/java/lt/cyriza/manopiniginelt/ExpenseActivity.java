/*
 * Records one expense in the default budget. onCreate labels the amount with the budget's
 * currency, fills a category spinner and a subcategory spinner that resetSubCategory refills on
 * each category change, and presets the date and time buttons to now. The amount field opens a
 * calculator dialog instead of a keyboard. saveAction validates the amount and the selections,
 * inserts the row through DBAdapter and opens MainActivity. onStop sets the application's lock and
 * app flags, which onStart reads to decide whether requestPinCode runs.
 */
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ExpenseActivity extends BaseActivity{
	
	/**
	 * Application object whose lock and app flags are read in onStart and written on stop, back
	 * press and navigation.
	 */
	isLoggedApplication isLogged;
	/**
	 * Opened in onCreate and onRestart and closed in onStop and onDestroy, so database calls made
	 * between those points see an open connection.
	 */
	final DBAdapter db = new DBAdapter(this);
	CalculatorAdapter ca = new CalculatorAdapter(this);
	/**
	 * Backing lists for the two spinners; resetSubCategory clears and refills subCategories in
	 * place.
	 */
	ArrayList<SpinnerHandler> categories = new ArrayList<SpinnerHandler>();
	ArrayList<SpinnerHandler> subCategories = new ArrayList<SpinnerHandler>();
	/**
	 * Passed to getCategories to choose which categories of the budget fill the first spinner.
	 */
	int categoryType = 2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isLogged = (isLoggedApplication) getApplication();
		isLogged.initializeOrientation(this);
		setContentView(R.layout.activity_expense);

		//Set up actionbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(v -> onBackPressed());

	    // The database must be open before the budget, currency and category queries below.
	    db.open();
	    int defaultBudget = db.getDefaultBudget();
	    int currencyId = db.getBudgetCurrency(defaultBudget);
	    String curSymbol = db.getCurrencyIso(currencyId);
	    
	    TextView head = (TextView) findViewById(R.id.textExpense1);
	    String strText = getString(R.string.text_inc1)+" ("+curSymbol+"):";
	    head.setText(strText);
	    
	    // Get Category list and initialize a category spinner
	    Cursor cur = null; 
	    try{
	    	// Each row gives column 0 as the id and column 1 as the label of a SpinnerHandler.
	    	cur = db.getCategories(defaultBudget, categoryType);
	    	if(cur != null && cur.getCount() > 0){
	    		if(cur.moveToFirst()){
	    			do{
	    				categories.add(new SpinnerHandler(cur.getInt(0), cur.getString(1)));
	    			} while(cur.moveToNext());
	    		}
	    	}	    	
	    } finally {
	    	if (cur != null) cur.close();
	    }
	    
	    //Get sub category list
	    int catId;
	    if (cur.getCount() > 0){
	    	// The first category is the one the spinner shows at start, so its subcategories
	    	// preload the second spinner.
	    	catId = categories.get(0).getId();
	    	try{
	    		cur = db.getExpenseSubCats(catId);
	    		if (cur.moveToFirst()){
	    			do{
	    				subCategories.add(new SpinnerHandler(cur.getInt(0), cur.getString(1)));
	    			}while(cur.moveToNext());
	    		}	 		
	    	}finally {
		    	if (cur != null) cur.close();
		    }
	    }
	    
	    Spinner catSpinner = (Spinner) findViewById(R.id.spinner2);
	    Spinner subCatSpinner = (Spinner) findViewById(R.id.spinner3);
	    
	    ArrayAdapter<SpinnerHandler> dataAdapterCat = new ArrayAdapter<SpinnerHandler>(this, android.R.layout.simple_spinner_item, categories);	    
	    ArrayAdapter<SpinnerHandler> dataAdapterSubCat = new ArrayAdapter<SpinnerHandler>(this, android.R.layout.simple_spinner_item, subCategories);		    
	    
	    dataAdapterCat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    dataAdapterSubCat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	  

	    catSpinner.setAdapter(dataAdapterCat);
	    subCatSpinner.setAdapter(dataAdapterSubCat);
	    
	    // Choosing a category replaces the subcategory list with that category's entries through
	    // resetSubCategory.
	    catSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {		    	
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					int catId;
					SpinnerHandler el = (SpinnerHandler) parent.getSelectedItem();
					catId = el.getId();					
					resetSubCategory(catId);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
	    
	    //Initialize Date
	    Calendar c = Calendar.getInstance();
	    // Date pattern comes from getSystemDatePattern; saveAction parses the button text with the same
	    // pattern, so the two must stay in step.
	    SimpleDateFormat dateFormat = new SimpleDateFormat(isLogged.getSystemDatePattern());
	    // Time uses a 24-hour clock; saveAction stores this button text unchanged.
	    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	    String formattedDate = dateFormat.format(c.getTime());
	    String formattedTime = timeFormat.format(c.getTime());
	    	    
	    Button button1 = (Button) findViewById(R.id.buttonDate);
	    button1.setText(formattedDate);
	    
	    Button button2 = (Button) findViewById(R.id.buttonTime);
	    button2.setText(formattedTime);
	    
	    //Set calculator popup dialog to text field
	    final EditText text1 = (EditText) findViewById(R.id.editExpense1);
	    // With no key listener and a hidden cursor the field cannot be typed into; a click, or
	    // gaining focus, opens the calculator, whose Insert button is what writes the amount here.
	    text1.setCursorVisible(false);
	    text1.setKeyListener(null);
	    text1.setOnClickListener(view -> onClickMagic());
	    text1.setOnFocusChangeListener((view, hasFocus) -> {
			if (hasFocus){
				onClickMagic();
			}
		});
	    // Moving focus to the amount field lets its focus listener open the calculator as soon as
	    // the screen starts.
	    text1.requestFocus();
	}
	
	// ************* Add a menu item to the action bar *****************
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_menu_save, menu);
		return true;
	}// ************* End of onCreateOptionsMenu(Menu menu) **************


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle menu Item clicks
		switch (item.getItemId()){
			case R.id.itemAddIcon:
				saveAction();
				return true;

			default:

				isLogged.setAppStatus(true);
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				return true;
		}
	}
	
	public void showDatePickerDialog1(View v) {
	    DialogFragment newFragment = new DatePickerFragm();
	    newFragment.show(getFragmentManager(), "DatePicker");
	}
	
	public void showDatePickerDialog2(View v) {
	    DialogFragment newFragment = new TimePickerFragm();
	    newFragment.show(getFragmentManager(), "TimePicker");
	}
	
	public void saveAction(){
		EditText et1 = (EditText) findViewById(R.id.editExpense1);
		EditText et2 = (EditText) findViewById(R.id.editExpense2);
		Spinner sp1 = (Spinner) findViewById(R.id.spinner2);
		Spinner sp2 = (Spinner) findViewById(R.id.spinner3);
		
		String input_expense = et1.getText().toString();
		String notes = et2.getText().toString();
		
		double expInp = 0.0;
		int flag=0;
		
		// Blank input becomes "0.0", which parses with flag set to 1 and then fails the minimum
		// check with the zero-amount message rather than the format message.
		if(input_expense.trim().equals("")){
			input_expense = "0.0";
		}
		// flag records whether parsing worked; a NumberFormatException leaves expInp at 0.0 and
		// flag at 0.
		try{
			expInp = Double.parseDouble(input_expense);
			flag = 1;
		}catch(NumberFormatException e){
		}
		// Rounds to cents: 3.456 becomes 345.6, rounds to 346, then 3.46; 0.004 rounds to 0.0.
		expInp = Math.round(expInp*100);
		expInp = expInp/100;
		
		// Anything under one cent, including zero and negative amounts, is rejected; flag picks
		// which message is shown.
		if(expInp<0.01 && flag==1){
			Toast.makeText(getBaseContext(), R.string.text_incZeroError, Toast.LENGTH_LONG).show();
		}else if(expInp<0.01 && flag==0){
			Toast.makeText(getBaseContext(), R.string.text_incNumberFormatError, Toast.LENGTH_LONG).show();
		}else{
		
			//Format the date
			String date_string;
			Button button1 = (Button) findViewById(R.id.buttonDate);
			Button button2 = (Button) findViewById(R.id.buttonTime);
			String dateInput = button1.getText().toString();		
			// The button text was written with this same pattern in onCreate, and it is stored as
			// yyyy-MM-dd.
			SimpleDateFormat formatDate_1 = new SimpleDateFormat(isLogged.getSystemDatePattern());
			SimpleDateFormat formatDate_2 = new SimpleDateFormat("yyyy-MM-dd");
			Date d = null;
			try {
		        d = formatDate_1.parse(dateInput);
		    } catch (ParseException e) {
		        e.printStackTrace();
		    }
	        date_string = formatDate_2.format(d);
	        String time_string = button2.getText().toString();
		
	        int spinner1Pos=0;
	        int spinner2Pos=0;
		
	        // getSelectedItemPosition returns -1 when a spinner has no items, so after adding 1 a
	        // value of 0 means empty and 1 means the first entry.
	        spinner1Pos = sp1.getSelectedItemPosition()+1;
	        spinner2Pos = sp2.getSelectedItemPosition()+1;
	  
            // An empty category spinner is reported first; the subcategory dialog appears only
            // when a category is selected but it has no subcategories.
            if (spinner1Pos<1){
            	final AlertDialog.Builder catError = new AlertDialog.Builder(this);
            	catError.setTitle(R.string.text_expCategryError);
                catError.setMessage(R.string.text_expNoExpenseCats);
                catError.setNeutralButton(R.string.btn_catOk, new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int which){}
                });
                final AlertDialog alert = catError.create();
                alert.show();
                alert.setCanceledOnTouchOutside(true);
                
            }else if(spinner1Pos>0 && spinner2Pos<1){
            	final AlertDialog.Builder catError = new AlertDialog.Builder(this);
            	catError.setTitle(R.string.text_expSubCategoryError);
                catError.setMessage(R.string.text_expNoExpenseSubCats);
                catError.setNeutralButton(R.string.btn_catOk, new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int which){
                	}
                });
                final AlertDialog alert = catError.create();
                alert.show();
                alert.setCanceledOnTouchOutside(true);
                
            }else{
      	  
        	// The id saved with the expense is the selected subcategory's id, not the top
        	// category's.
        	SpinnerHandler el2 = (SpinnerHandler) sp2.getSelectedItem();
        	int categoryId = el2.getId();
        	int defaultBudget = db.getDefaultBudget();
        	// Stored as Double.toString of the rounded value, for example "3.46", while a whole
        	// amount gives "5.0".
        	String amountEntered = Double.toString(expInp);     	
			
			db.insertExpense(amountEntered, notes, categoryId, date_string, time_string, defaultBudget);
			Toast.makeText(getBaseContext(), R.string.text_recordSaved, Toast.LENGTH_SHORT).show();
        
			// The app flag is set true before MainActivity starts, so its onStart does not ask for
			// the PIN.
			isLogged.setAppStatus(true);
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
            }
		
		}
	}
	public void resetSubCategory(int catId){
		
		// Clearing in place keeps the list object the onCreate adapter also holds; a new adapter
		// is then built and set so the spinner shows the new entries.
		subCategories.clear();
		Cursor cur = null;
		try{
    		cur = db.getExpenseSubCats(catId);
    		if (cur.moveToFirst()){
    			do{
    				subCategories.add(new SpinnerHandler(cur.getInt(0), cur.getString(1)));
    			}while(cur.moveToNext());
    		}	 		
    	}finally {
	    	if (cur != null) cur.close();
	    }
		
		Spinner subCatSpin = (Spinner) findViewById(R.id.spinner3);
		ArrayAdapter<SpinnerHandler> dataAdapterSubCat = new ArrayAdapter<SpinnerHandler>(this, android.R.layout.simple_spinner_item, subCategories);
		dataAdapterSubCat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		subCatSpin.setAdapter(dataAdapterSubCat);
		subCatSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {		    	
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
	}
	
	public void onClickMagic(){
		
		LayoutInflater inflater = 
	               (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		View popup = inflater.inflate(R.layout.calculator_full, null, false);
		
		AlertDialog.Builder magicPopUp = new AlertDialog.Builder(this);
		magicPopUp.setView(popup);
		
        final AlertDialog alert = magicPopUp.create();
        alert.show();
        alert.setCanceledOnTouchOutside(true);
        
        // Sizes are compared in dp. On a 360 x 640 dp screen at density 2 the dialog is 304 dp,
        // which is 608 px. Only when both sides exceed 400 dp is it 400 dp wide.
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        float density = metrics.density;
		int screenWidthDp = (int) (metrics.widthPixels/density);
		int screenHeightDp = (int) (metrics.heightPixels/density);
        
		if(screenWidthDp>400 && screenHeightDp>400){
			alert.getWindow().setLayout((int) (400*density), WindowManager.LayoutParams.WRAP_CONTENT);
		}else{
			alert.getWindow().setLayout((int) (304*density), WindowManager.LayoutParams.WRAP_CONTENT);
		}
		
        ca.calcMain(popup);        
        final Button insertBtn = (Button) popup.findViewById(R.id.buttonInsert);                
        final EditText textInput = (EditText) findViewById(R.id.editExpense1);
        final EditText calcText = (EditText) popup.findViewById(R.id.txt1);
        
        // An existing amount is copied into the calculator so editing continues from it; Insert
        // copies the calculator text back unchanged and closes the dialog.
        if (textInput.getText().length() > 0) {
            calcText.setText(textInput.getText().toString());
        }
        
        insertBtn.setOnClickListener(view -> {
			textInput.setText(calcText.getText().toString());
			alert.dismiss();
		});     
	}
	
	@Override
    public void onStart(){
    	super.onStart();      	
    	    	
    	// The PIN is requested only when the lock flag is set and the app flag is false, the state
    	// onStop leaves behind; paths that set the app flag true before starting another activity
    	// skip it.
    	if(isLogged.getLockStatus() && isLogged.getAppStatus()==false){
    		requestPinCode();
    	}	
    }
	
	@Override
	public void onStop(){
		super.onStop();
		// Leaving the screen sets lock true and app false, so the next onStart that checks these
		// flags asks for the PIN unless setAppStatus(true) runs in between.
		isLogged.setLockStatus(true);
		isLogged.setAppStatus(false);
		// Closed on every stop and reopened in onRestart, so a stopped screen holds no open
		// connection.
		db.close();
	}
	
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
	public void onResume(){
		super.onResume();	
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// A back press counts as in-app navigation, so the previous screen's onStart skips the
		// PIN.
		isLogged.setAppStatus(true);			
	}
	
	// **************** requestPinCode ******************
		public void requestPinCode() {

			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// The PIN check runs only when the switch_pincode preference is on; it defaults to
			// false when unset.
			boolean prefSwitch = sharedPref.getBoolean("switch_pincode", false);

			if (prefSwitch == true){

				String password = db.getPasswordValue();
				// An empty stored password turns off both PIN preferences instead of opening the
				// PIN screen, and commit writes them before returning.
				if (password.equals("")){

					//Empty password
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putBoolean("switch_pincode", false);
					editor.putBoolean("passOnPref", false);
					editor.commit();

				}else{

					Intent intent = new Intent(this, PinCodeActivity.class);
					intent.putExtra("calling_activity", 2);
					startActivity(intent);

				}
			}
		}// ************** end of requestPinCode ******************	
}
