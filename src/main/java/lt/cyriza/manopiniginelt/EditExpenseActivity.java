/*
 * Shows one stored expense for editing and writes the changes back. onCreate loads the record,
 * fills the amount and description fields, the category and sub-category spinners, and the date
 * and time buttons. The amount field only changes through a calculator dialog. saveAction reads
 * the widgets back, validates and rounds the amount, converts the date to database form and
 * updates the row. Save and delete both end in reloadPage, which returns to the screen named by
 * the "calling_activity" extra. The lifecycle methods open and close the shared DBAdapter and ask
 * for a pin code after the activity has been stopped.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EditExpenseActivity extends BaseActivity {
	
	/**
	 * Opened in onCreate and onRestart and closed in onStop and onDestroy, so every query here
	 * depends on that pairing.
	 */
	final DBAdapter db = new DBAdapter(this);
	CalculatorAdapter ca = new CalculatorAdapter(this);
	/**
	 * Backing lists for the two spinner adapters; resetSubCategory clears and refills
	 * subCategories in place.
	 */
	ArrayList<SpinnerHandler> categories = new ArrayList<SpinnerHandler>();
	ArrayList<SpinnerHandler> subCategories = new ArrayList<SpinnerHandler>();
	String calling_activity;
	String expenseTimeStamp;
	String expenseTime;
	String searchQuery;
	/**
	 * Passed to getCategories to load only categories of this type.
	 */
	int categoryType = 2;  // EXPENSES
	int expense_id;
	/**
	 * Cursor position of the expense's own sub-category, used as the second spinner's starting
	 * selection; it stays 0 when no row matches.
	 */
	int initialSelection;
	isLoggedApplication isLogged;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//System implementation
		isLogged = (isLoggedApplication)getApplication();
		isLogged.initializeOrientation(this);
		
		setContentView(R.layout.activity_editexpense);

		//Setting up the ToolBar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();  // this will call the native android onBackPressed() method
			}
		});
				
		// Set EditText DecimalFormat
		DecimalFormat df = new DecimalFormat("0.00");
		// Forcing '.' as the separator keeps the formatted amount readable by Double.parseDouble
		// in saveAction whatever the device locale.
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(dfs);  
		

		// get expense_id from intent
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent.
		expense_id = intent.getIntExtra("expense_id", 0);
		calling_activity = intent.getStringExtra("calling_activity");
		searchQuery = intent.getStringExtra("search_query");
		EditText edit1 = (EditText) findViewById(R.id.editExpense1);
		EditText edit2 = (EditText) findViewById(R.id.editExpense2);
		
		
		//////////	INITIALIZE THE DATA
		

		// Open the database
		db.open();
		Cursor c = null;
		try {
			c = db.getExpenseItem( expense_id );
			Double size = c.getDouble(c.getColumnIndex("rec_size"));
			String desc = c.getString(c.getColumnIndex("rec_desc"));
			int catID = c.getInt(c.getColumnIndex("rec_cat_id"));
			int bud_id = c.getInt(c.getColumnIndex("rec_budget1_id"));
			expenseTimeStamp = c.getString(c.getColumnIndex("rec_timestamp"));
			expenseTime = c.getString(c.getColumnIndex("rec_time"));
			String size_formatted = df.format(size);
			
			// Fixing displayed format
			if (size_formatted.endsWith(".0")){
				size_formatted = size_formatted.replace(".0", "");
			} else if (size_formatted.endsWith(".00")){
				size_formatted = size_formatted.replace(".00", "");
			} else if (size_formatted.endsWith(".")){
				size_formatted = size_formatted.replace(".", "");
			} else if (size_formatted.endsWith("0")){
				//Create new substring only if # is x.x0
				int thirdFromLast = size_formatted.length() - size_formatted.indexOf(".");
				if (thirdFromLast == 3){
					size_formatted = size_formatted.substring(0,  size_formatted.length() - 1);
				}
			}
			
			if (c != null) {
				c.close();
	        }
			
			// The currency label is taken from the expense's budget, not from a global setting.
			int bud_cur_id = db.getBudgetCurrency(bud_id);
			String defBudgetSymbol = db.getCurrencyIso(bud_cur_id);
					
			// initialize text view and edit text fields
			TextView textView = (TextView) findViewById(R.id.textExpense1);
	    	textView.setText( getString(R.string.text_inc1) + " (" + defBudgetSymbol + "):" );
	    	edit1.setText( size_formatted );
	    	edit2.setText( desc );
	    	
								
			// The record stores the sub-category id; its parent chooses the entry in the first
			// spinner and the list for the second.
			int parentCatId = db.getCategoryParentID(catID); // parent category of the sub category
			
			// load categories and find the position of the current one
			Cursor c_cat = null;
			int categoryPosition = 0;
			try {
	    		c_cat = db.getCategories(bud_id, categoryType);
	    		if (c_cat != null && c_cat.getCount() > 0) {
		    		if (c_cat.moveToFirst()) {
		    				do {
		    					// Only the position is remembered while every row is still added,
		    					// so the adapter order matches cursor order and categoryPosition stays a
		    					// valid spinner index; it stays 0 when no parent matches.
		    					if ( parentCatId == c_cat.getInt(0) ) {
		    						categoryPosition = c_cat.getPosition();
		    					}
		    					categories.add( new SpinnerHandler(c_cat.getInt(0), c_cat.getString(1)) );
		    				}
		    			while (c_cat.moveToNext());
		    		}
	    		}
			} finally {
				c_cat.close();
			}
			
			if (c.getCount() > 0){
				Cursor c_subcat = null;
					try {
						// Only sub-categories under the parent found above are listed, so the
						// stored sub-category appears among them.
						c_subcat = db.getExpenseSubCats( parentCatId );
						if ( c_subcat != null && c_subcat.getCount() > 0) {
				    		if (c_subcat.moveToFirst()) {
				    			do {
					      			if ( catID == c_subcat.getInt(0) ){
			    						initialSelection = c_subcat.getPosition();
			    					}
				      				subCategories.add( new SpinnerHandler(c_subcat.getInt(0), c_subcat.getString(1)) );
				      			}
				      			while (c_subcat.moveToNext());
				    		}
						}
					} finally {
						c_subcat.close();			
					}
			}
					
			//get objects 
			Spinner spinner1 = (Spinner) findViewById(R.id.spinner1);
			Spinner spinner2 = (Spinner) findViewById(R.id.spinner2);
						
		    // Creating adapters
			ArrayAdapter<SpinnerHandler> dataAdapter1 = new ArrayAdapter<SpinnerHandler>(this, android.R.layout.simple_spinner_item, categories);
			ArrayAdapter<SpinnerHandler> dataAdapter2 = new ArrayAdapter<SpinnerHandler>(this, android.R.layout.simple_spinner_item, subCategories);
			// Drop down layout style - list view with radio button
			dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    // attach data adapter to spinner
		    spinner1.setAdapter(dataAdapter1);
		    // Passing false sets the position without animation.
		    spinner1.setSelection(categoryPosition, false);
		    spinner2.setAdapter(dataAdapter2);
		    spinner2.setSelection(initialSelection, false);
		    // Picking a category rebuilds the sub-category list, so the earlier sub-category
		    // choice is replaced.
		    spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    	@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					SpinnerHandler curCategory = (SpinnerHandler)parent.getSelectedItem();
		            int cat_id = curCategory.getId();
		            resetSubCategory(cat_id);
				}
							
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		    
		    //Date initial initialization
			Button buttonDate = (Button)findViewById(R.id.buttonDate);
			String dateInitStamp = null;
			//Initiate date stamp using system locale
			java.text.SimpleDateFormat calFormatInit = new java.text.SimpleDateFormat("yyyy-MM-dd");
			Date newDate = null;
			try {
				newDate = calFormatInit.parse(expenseTimeStamp);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			java.text.SimpleDateFormat sdfSystemInit = new java.text.SimpleDateFormat(isLogged.getSystemDatePattern());
			dateInitStamp = sdfSystemInit.format(newDate);
			buttonDate.setText(dateInitStamp);
			
			//Time initial initialization
			Button buttonTime = (Button)findViewById(R.id.buttonTime);
			buttonTime.setText(expenseTime);
			
			/** Defining default edit text behavior **/
			//If cursor is on the editable box then... 
			
			edit1.setCursorVisible(false);
			edit1.setKeyListener(null);
			edit1.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
		    		onClickMagic();
		    	}
		    });
			
			//To avoid auto cursor positioning
			edit1.setOnFocusChangeListener(new View.OnFocusChangeListener(){    
    			// The first focus gain, which comes when the screen opens, is skipped so the
    			// calculator does not appear by itself; any later focus gain opens it.
    			Boolean autoFocus = false;
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) {
    	            if (hasFocus == true){ 	
	    	            if( autoFocus == true){
							onClickMagic();	
						}else{
	            		autoFocus = true;
	    				}    
    	    		}    
	            	
    	        }
    	    });

     	
		} finally {
			if (c != null) {
		    	c.close();
		    }
		}	
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu holds the save and delete actions handled below.
		getMenuInflater().inflate(R.menu.action_bar_menu_save_delete, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
			case R.id.itemSaveIcon:
				saveAction();
				return true;

			case R.id.itemDeleteIcon:
				deleteItem();
				return true;

			// Any other item opens LogActivity with return_flag 2; the app status is set first,
			// like before every move to another screen.
			default:
				isLogged.setAppStatus(true);
				Intent intent = new Intent(EditExpenseActivity.this, LogActivity.class);
				intent.putExtra("return_flag", 2);
				startActivityForResult(intent, 1);
				return true;
			}
	}
	
	
	//////////	DATE PICKER FUNCTION

	public void showDatePickerDialog1(View v) {
    	DialogFragment newFragment = new DatePickerFragm();
    	newFragment.show(getFragmentManager(),"DatePicker");   
	}
    
    /**
     * Same as above for the time button.
     */
    public void showDatePickerDialog2(View v) {
    	DialogFragment newFragment = new TimePickerFragm();
    	newFragment.show(getFragmentManager(),"TimePicker");   
	}
	
	
	//////////	SAVE ACTION METHOD
	
	public void saveAction (){
		EditText edit1 = (EditText) findViewById(R.id.editExpense1);
		EditText edit2 = (EditText) findViewById(R.id.editExpense2);
		Spinner spinner2 = (Spinner) findViewById(R.id.spinner2);
		String input = edit1.getText().toString();
		String desc = edit2.getText().toString();
		double inputParsed = 0.0;
		boolean isNumber = true;
		// An empty field becomes 0.0 and so gets the zero-amount message rather than the format
		// message.
		if (input.trim().equals("")){
			input = "0.0";
		}
		try {
			inputParsed = Double.parseDouble(input);
   	    }catch(NumberFormatException nfe) {
   	    	isNumber = false;
   	    }
		// Rounds to two decimals: 12.345 becomes round(1234.5) = 1235, then 12.35.
		double inc_size_num = Math.round(inputParsed * 100) / 100.0d;
		// Amounts below 0.01, negative ones included, are rejected; text that fails to parse
		// leaves inputParsed at 0 and gets the format message instead.
		if (inc_size_num < 0.01 && isNumber == true) {
			Toast.makeText(getBaseContext(),R.string.text_incZeroError, Toast.LENGTH_LONG).show();
        } else if (inc_size_num < 0.01 && isNumber == false) {
			Toast.makeText(getBaseContext(),R.string.text_incNumberFormatError, Toast.LENGTH_LONG).show();
        }else{
        	//Pick up date and time from buttons
			Button buttonDate = (Button)findViewById(R.id.buttonDate);
			Button buttonTime = (Button)findViewById(R.id.buttonTime);	

			String dateStamp = buttonDate.getText().toString();
			//Date initial initialization
			java.text.SimpleDateFormat sdfSystemInit = new java.text.SimpleDateFormat(isLogged.getSystemDatePattern());
			java.text.SimpleDateFormat calFormatInit = new java.text.SimpleDateFormat("yyyy-MM-dd");
			Date newDate = null;
			try {
				// The button text is in the system pattern, so it is parsed with that pattern and
				// reformatted as yyyy-MM-dd for the database.
				newDate = sdfSystemInit.parse(dateStamp);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String dateStampForDB = calFormatInit.format(newDate);
			
			String timeStamp = buttonTime.getText().toString();
        	
        	SpinnerHandler curSubCategory = (SpinnerHandler)spinner2.getSelectedItem();
            // getSelectedItem returns null when the sub-category list is empty; nothing is saved then.
            if (curSubCategory == null) {
                new AlertDialog.Builder(this).setTitle(R.string.text_expSubCategoryError)
                        .setMessage(R.string.text_expNoExpenseSubCats).setNeutralButton(R.string.btn_catOk, null).show();
                return;
            }
            int cat_id = curSubCategory.getId();
    		//Convert to String before inserting into DB
			String sql_size = Double.toString(inc_size_num);
    		db.updateExpense( expense_id, sql_size, desc, cat_id, dateStampForDB, timeStamp );
    		Toast.makeText(getBaseContext(), R.string.text_recordUpdated, Toast.LENGTH_SHORT).show();
    		reloadPage();
        }
	}
	
	//////////	Delete Item Method
	private void deleteItem() {
		// Alert Dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(EditExpenseActivity.this);
		builder.setTitle(R.string.text_logDelete);
		builder.setPositiveButton(R.string.text_logDeleteYes, new DialogInterface.OnClickListener() {
			@Override    
			public void onClick(DialogInterface dialog, int which) { 
				Boolean boDeleted = db.deleteItem(expense_id);
				// The success toast appears only when deleteItem reports true, but the screen is
				// left either way.
				if (boDeleted == true) {
					Toast toast = Toast.makeText(getBaseContext(), R.string.text_itemDeleted, Toast.LENGTH_SHORT);
					toast.show();
				}
		    	reloadPage();
			}
		});
		builder.setNegativeButton(R.string.text_logDeleteNo, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//do nothing
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	//////////	REFRESH PAGE METHOD

	private void reloadPage() {
		isLogged.setAppStatus(true);
    	if (calling_activity.equals("main")){
    		Intent intent = new Intent(EditExpenseActivity.this, MainActivity.class);
		    startActivity(intent);
    	}else{
    		Intent intent = new Intent(EditExpenseActivity.this, LogActivity.class);
    		intent.putExtra("search_query", searchQuery);
    		startActivityForResult(intent, 1);
    	}
	}
	
	
	//////////	RESET SUB-CATEGORY SPINNER

	public void resetSubCategory(int cat_id) {
		//Reset sub category info
		subCategories.clear();
		Cursor c = null;
		try {
	    	c = db.getExpenseSubCats( cat_id );
	    	// If the category has no sub-categories the list stays empty and the spinner has no
	    	// selection, which saveAction reports.
	    	if (c.moveToFirst()) {          
	      		do {
	      				subCategories.add( new SpinnerHandler(c.getInt(0), c.getString(1)) );
	      			}
	      			while (c.moveToNext());
	      		}
		} finally {
	    	if (c != null) {
	    		c.close();
	        }	
	    }
		//Get objects
		Spinner spinner2 = (Spinner) findViewById(R.id.spinner2);   
		//Recreate adapter
		ArrayAdapter<SpinnerHandler> dataAdapter2 = new ArrayAdapter<SpinnerHandler>(this, android.R.layout.simple_spinner_item, subCategories);
		dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    //Attach adapter to a spinner
		spinner2.setAdapter(dataAdapter2);
		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
	}

	
	//////////	MAGIC for increasing INC value																
    
    public void onClickMagic() {
    	LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		final View addView = li.inflate(R.layout.calculator_full, null, false);
		AlertDialog.Builder builder = new AlertDialog.Builder(EditExpenseActivity.this);
		builder.setView(addView);
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		// get screen width
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		float density = displaymetrics.density;
		int width = displaymetrics.widthPixels;
		int height = displaymetrics.heightPixels;
		// Converts pixels to dp; for example 720x1280 px at density 2 is 360x640 dp, which fails
		// the 400 dp test and gives a 304 dp width (608 px).
		int width_dp = (int) (width/density);
		int height_dp = (int) (height/density);
		if (width_dp > 400 && height_dp > 400) {
			dialog.getWindow().setLayout((int) (400 * density), LayoutParams.WRAP_CONTENT);
		} else {
			dialog.getWindow().setLayout((int) (304 * density), LayoutParams.WRAP_CONTENT);
		}
		
		//Calling Calculator method from the Calculator Adapter
		ca.calcMain(addView);					
		//initialize button
		Button insertIn = (Button)addView.findViewById(R.id.buttonInsert);
		final EditText editExpense1 = (EditText) findViewById(R.id.editExpense1);
		final EditText txt1 = (EditText) addView.findViewById(R.id.txt1);
		
		if (editExpense1.getText().length() > 0) {
			txt1.setText(editExpense1.getText().toString());
		}
		
		insertIn.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View v){
    	    	//Ascribe values from Calculator dialog and pass to the expense edit text
    	    	String newSum = txt1.getText().toString();
    	    	// The calculator text is copied without checks; saveAction does the parsing and
    	    	// validation later.
    	    	editExpense1.setText(newSum);
    	    	dialog.dismiss();
    	    }
    	});    	
	}
	

	////////////// LIFECYCLE METHODS
	
	@Override
	public void onStart(){
		super.onStart();
		// A pin is requested only when the app is locked and the status flag is false; onStop sets
		// both flags for the next start.
		if (isLogged.getLockStatus() == true && isLogged.getAppStatus() == false){
			requestPinCode();
		}
	}
	
	@Override
	public void onStop(){
		super.onStop();
		// Marks the app as locked when the activity is no longer visible, so a return through
		// onStart can ask for the pin.
		isLogged.setLockStatus(true);
		isLogged.setAppStatus(false);
		db.close();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		getSupportActionBar().setTitle(R.string.text_editExpense);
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
	public void onBackPressed() {
        // The status flag is set after the base call, so navigating back with the toolbar or the
        // back key records it as movement within the app.
        super.onBackPressed();
        //Reset App status flag
        isLogged.setAppStatus(true);
	}
	
	public void requestPinCode(){
		//Request pincode if set
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
   	    boolean pinState = prefs.getBoolean("switch_pincode", false);
   	    if (pinState==true) { 
   	    	String existingPinCode = db.getPasswordValue();
   	    	// The pin switch is on but no pin is stored, so both preferences are turned off and no
   	    	// pin screen appears.
   	    	if (existingPinCode.equals("")){
   	    		//Inconsistency: Pin-code is set to True but no pin is set
   	    		SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("switch_pincode", false);
				editor.putBoolean("passOnPref", false);
				editor.commit();
   	    	}else{
   	    		Intent intent = new Intent(EditExpenseActivity.this, PinCodeActivity.class);
				// Tells PinCodeActivity which screen asked for the pin.
				intent.putExtra("calling_activity", 2);
   	    		startActivity(intent);
   	    	}
   	    }
	}

}
