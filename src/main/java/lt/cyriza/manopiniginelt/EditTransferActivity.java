/*
 * Loads one transfer record and the id of its paired record from the database, and shows the
 * amount, comment, two budget spinners and date and time buttons so the user can save or delete
 * it. onCreate reads the record through a cursor, formats the amount and builds spinner labels
 * from all budgets. The record type decides which stored budget goes into which spinner. The
 * amount field takes no typing; a calculator dialog writes into it. saveAction checks the amount,
 * the budgets and their currencies, then writes the same values to the record and its pair with
 * the budgets in opposite order; deleteItem removes both records, and both methods leave through
 * reloadPage. The database is opened in onCreate and onRestart and closed in onStop and onDestroy,
 * while the lock flags set in onStop decide in onStart whether a PIN screen is shown.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditTransferActivity extends BaseActivity {

	/**
	 * Both helpers are built at field initialisation with this activity as their context; queries
	 * need db opened first, which onCreate and onRestart do.
	 */
	DBAdapter db = new DBAdapter(this);
	CalculatorAdapter ca = new CalculatorAdapter(this);
	
	/**
	 * Holds "name (ISO code)" labels for every budget, in the order getAllBudgets returns them; a
	 * spinner position indexes this array, and saveAction and the spinner1 listener turn a
	 * position back into an id with getBudgetIdAt.
	 */
	String[] budgets;
	/**
	 * Single placeholder entry for a spinner whose stored budget id no longer exists; it is only
	 * filled when at least one of the two ids is missing.
	 */
	String[] emptyBudgets;
	int transfer_id;
	/**
	 * Id of the paired record, which saveAction writes with the same amount, comment, date and
	 * time but with the budget ids swapped.
	 */
	int transferRelatedID;
	/**
	 * Only values 3 and 4 lead to a database write in saveAction; 3 also makes spinner1 show the
	 * second stored budget and spinner2 the first.
	 */
	int transferType;
	/**
	 * The value "main" sends reloadPage to MainActivity; any other value sends it to LogActivity.
	 */
	String calling_activity;
	String searchQuery;
	
	/**
	 * Stored date in yyyy-MM-dd form, parsed in onCreate and reformatted for the date button.
	 */
	String transferTimeStamp;
	String transferTime;
	isLoggedApplication isLogged;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object holds the lock and app-status flags shared by onStart, onStop,
		// reloadPage, onBackPressed and the menu.
		isLogged = (isLoggedApplication) this.getApplication();
		isLogged.initializeOrientation(this);
		setContentView(R.layout.activity_edittransfer);
		
		Toolbar myToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		// db
		db.open();
		
		//always use a dot as the decimal separator
		DecimalFormat df = new DecimalFormat("0.00");
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(dfs);
        
		//get the record parameters
		transfer_id = getIntent().getIntExtra("transfer_id", 0);
		calling_activity = getIntent().getStringExtra("calling_activity");
		searchQuery = getIntent().getStringExtra("search_query");
		final EditText editTransAmount = (EditText) findViewById(R.id.editTransfer);
        final EditText editTransComment = (EditText) findViewById(R.id.editComment);
        
        int budget_id1 = 0;
        int budget_id2 = 0;
        Double transferSize = 0.0;
        String transferComment = "";
		String transAmount = "";
		Cursor c = null;
		try {
			//get the record itself
			c = db.getTransferItem(transfer_id);
			// Columns are read straight away with no moveToFirst here, so getTransferItem must
			// hand back a cursor already on the row.
			transferSize = c.getDouble(c.getColumnIndex("rec_size"));
			transferComment = c.getString(c.getColumnIndex("rec_desc"));
			budget_id1 = c.getInt(c.getColumnIndex("rec_budget1_id"));
			budget_id2 = c.getInt(c.getColumnIndex("rec_budget2_id"));
			transferTimeStamp = c.getString(c.getColumnIndex("rec_timestamp"));
			transferTime = c.getString(c.getColumnIndex("rec_time"));
			transferType = c.getInt(c.getColumnIndex("rec_type"));
			//clean trailing zeros
	        transAmount = df.format(transferSize); 
	        transferRelatedID = c.getInt(c.getColumnIndex("rec_related_id"));
	        
	        // Worked cases: "12.00" matches the ".00" branch and becomes "12"; "12.50" reaches the
	        // last branch because the dot is 3 places from the end, giving "12.5"; "12.34" stays
	        // as it is.
	        if (transAmount.endsWith(".0")) {
	        	transAmount = transAmount.replace(".0", "");
	        } else if (transAmount.endsWith(".00")) {
	        	transAmount = transAmount.replace(".00", "");
	        } else if (transAmount.endsWith(".")) {
	        	transAmount = transAmount.replace(".", "");
	        } else if (transAmount.endsWith("0") && (transAmount.length() - transAmount.indexOf(".") == 3)){
	        	transAmount = transAmount.substring(0, transAmount.length()-1);
	        }
		} finally {
			// Closing in finally releases the cursor even when reading a column throws.
			if (c != null) {
				c.close();
			}
		}
        
        //get currency text
        int currencyCode = db.getBudgetCurrency(budget_id1);
        String currency = db.getCurrencyIso(currencyCode);
       
        TextView textView = (TextView) findViewById(R.id.textView1);
        textView.setText(getString(R.string.text_inc1) + " (" + currency + "):");
		
        editTransAmount.setText(transAmount);
        editTransComment.setText(transferComment);
        
        int budget1Position = 0;
        int budget2Position = 0;
        
        //create spinner entries
        c = null;
        try {
        	//here comes budgets
            c = db.getAllBudgets();
            budgets = new String[c.getCount()];
            if (c.moveToFirst()) {
            	int i = 0;
            	do {
            		// Records the row index of each stored budget so the spinners open on it; an
            		// id that is not found leaves its position at 0.
            		if (budget_id1 == c.getInt(0)) budget1Position = i;
            		if (budget_id2 == c.getInt(0)) budget2Position = i;
            		//add currency
                    currencyCode = db.getBudgetCurrency(c.getInt(0)); 
                    currency = db.getCurrencyIso(currencyCode);
        			budgets[i] = c.getString(1) + " (" + currency + ")";
            		
            		i++;
            	} while (c.moveToNext());
            }
        } finally {
        	c.close();
        }
        
        Boolean isBudgetID1Present = db.checkBudgetID(budget_id1);
        Boolean isBudgetID2Present = db.checkBudgetID(budget_id2);
        
        // If either budget id no longer exists, the matching spinner shows one placeholder entry
        // and is disabled; saveAction then counts it as no choice.
        if (!isBudgetID1Present || !isBudgetID2Present) {
        	emptyBudgets = new String[1];
        	emptyBudgets[0] = getString(R.string.text_budgetNonExistingName);
        }
        
        Spinner spinner1 = (Spinner) findViewById(R.id.spinner1);
        Spinner spinner2 = (Spinner) findViewById(R.id.spinner2);
        ArrayAdapter<String> adapter;
        
        // Type 3 crosses the spinners: spinner1 gets budget 2 and spinner2 gets budget 1.
        // saveAction reverses the same swap for type 3, so each stored field gets back the budget
        // it came from.
        if (transferType == 3) {
        	if (!isBudgetID2Present) {
        		adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, emptyBudgets);
        		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		spinner1.setAdapter(adapter);
        		spinner1.setEnabled(false);
        	} else {
        		adapter = new ArrayAdapter<String>(this,
	                    android.R.layout.simple_spinner_item, budgets);
	    		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    		spinner1.setAdapter(adapter);
	    		spinner1.setSelection(budget2Position, false);
        	}
        	
        	if (!isBudgetID1Present) {
        		adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, emptyBudgets);
        		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		spinner2.setAdapter(adapter);
        		spinner2.setEnabled(false);
        	} else {
        		adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, budgets);
        		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		spinner2.setAdapter(adapter);
        		spinner2.setSelection(budget1Position, false);
        	}
        	
        } else {
        	if (!isBudgetID1Present) {
        		adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, emptyBudgets);
        		spinner1.setAdapter(adapter);
        		spinner1.setEnabled(false);
        	} else {
        		adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, budgets);
        		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		spinner1.setAdapter(adapter);
        		spinner1.setSelection(budget1Position, false);
        	}
        	
        	if (!isBudgetID2Present) {
        		adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, emptyBudgets);
        		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		spinner2.setAdapter(adapter);
        		spinner2.setEnabled(false);
        	} else {
        		adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, budgets);
        		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        		spinner2.setAdapter(adapter);
        		spinner2.setSelection(budget2Position, false);
        	}
        	
        }
        
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
		        //getting the currency
		        int theBudget = db.getBudgetIdAt(position);
            	int currencyCode = db.getBudgetCurrency(theBudget); 
                String currency = db.getCurrencyIso(currencyCode);
                
                //changing the label
                TextView textView = (TextView) findViewById(R.id.textView1);
                textView.setText(getString(R.string.text_inc1) + " (" + currency + "):");
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		});
        
        // Selecting a budget in spinner2 changes nothing on screen; its value is only read in
        // saveAction.
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		});
        
        final Button buttonDate = (Button) findViewById(R.id.buttonDate);
        final Button buttonTime = (Button) findViewById(R.id.buttonTime);
        
	    // The database format and the display pattern from the application are used again in
	    // reverse in saveAction, so the two places must keep the same pair of patterns.
	    SimpleDateFormat sdfDb = new SimpleDateFormat("yyyy-MM-dd");
	    SimpleDateFormat sdf = new SimpleDateFormat(isLogged.getSystemDatePattern());
		Date date = null;
		try {
			date = sdfDb.parse(transferTimeStamp);
		} catch (ParseException e) {
				e.printStackTrace();
		}
        
	    buttonDate.setText(sdf.format(date));
	    buttonTime.setText(transferTime);
	    
	    // With the cursor hidden and no key listener, the amount can only be changed through the
	    // calculator dialog, which opens on a click or on a focus gain.
	    editTransAmount.setCursorVisible(false);
	    editTransAmount.setKeyListener(null);
	    editTransAmount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickMagic();
			}
			
		});
	    
	    //amount onFocus
	    editTransAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// The first focus gain, which happens as the screen opens, only sets this flag; every
			// later gain opens the calculator, so the dialog does not pop up on start.
			Boolean autoFocus = false;
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (autoFocus) {
						onClickMagic();
					} else {
						autoFocus = true;
					}
				}
			}
	    });
	}
       
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_bar_menu_save_delete, menu);
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
	    switch (item.getItemId()) {
        case R.id.itemSaveIcon:
        	saveAction();
        	return true;
        case R.id.itemDeleteIcon:
        	deleteItem();
        	return true;
        // Any other item marks the move as in-app navigation and opens LogActivity with
        // return_flag 1.
        default:
        	isLogged.setAppStatus(true);
        	Intent intent = new Intent(this, LogActivity.class);
            intent.putExtra("return_flag", 1);
            startActivityForResult(intent,1);
            return true;
	    }
	    
	}
	
	/**
	 * Takes a View, so it can be bound as a click handler from the layout; it shows the date
	 * picker fragment.
	 */
	public void showDatePickerDialog1(View v) {
	    new DatePickerFragm().show(getFragmentManager(), "DatePicker");
	}
	
	public void showDatePickerDialog2(View v) {
	    new TimePickerFragm().show(getFragmentManager(), "TimePicker");
	}
	
	public void saveAction() {
		EditText editTransAmount = (EditText) findViewById(R.id.editTransfer);
        EditText editTransComment = (EditText) findViewById(R.id.editComment);
        final Spinner spinner1 = (Spinner) findViewById(R.id.spinner1);
        final Spinner spinner2 = (Spinner) findViewById(R.id.spinner2);
		
        String incAmount = editTransAmount.getText().toString();
        String incComment = editTransComment.getText().toString();
		
        // A blank field becomes "0.0", so it takes the zero-amount path rather than the
        // parse-error path.
        if (incAmount.trim().equals("")) incAmount = "0.0";

    	double rounded = 0;
    	double incSize = 0;
    	boolean numberFormatError = false;
    	
    	//rounding
    	try {
    		incSize = Double.parseDouble(incAmount);
    	} catch (NumberFormatException e) {
    		numberFormatError = true;
    	}
    	// Rounds to cents: 12.346 becomes 1234.6, then 1235, then 12.35. When parsing fails,
    	// incSize stays 0, so rounded is 0.
    	rounded = Math.round (incSize * 100.00) / 100.00;
    	//end rounding
        
    	if ((rounded < .01) && !numberFormatError) {
    		Toast.makeText(getBaseContext(), R.string.text_incZeroError,
    				Toast.LENGTH_LONG).show();
    	} else if ((rounded < .01) && numberFormatError) {
    		Toast.makeText(getBaseContext(), R.string.text_incNumberFormatError,
    				Toast.LENGTH_LONG).show();
    	} else {
        	Button buttonDate = (Button) findViewById(R.id.buttonDate);
            Button buttonTime = (Button) findViewById(R.id.buttonTime);
            String incDate = buttonDate.getText().toString();
            String incTime = buttonTime.getText().toString();
            
            SimpleDateFormat sdfInit = new SimpleDateFormat(
        			"yyyy-MM-dd");
        	SimpleDateFormat sdfEnd = new SimpleDateFormat(isLogged.getSystemDatePattern());
    		Date date = null;
    		try {
    			// The button text is in the system pattern, as set in onCreate or by the picker.
    			// It is parsed back and rewritten as yyyy-MM-dd for the database.
    			date = sdfEnd.parse(incDate);
    		} catch (ParseException e) {
    				e.printStackTrace();
    		}
        	String incDateConverted = sdfInit.format(date);
        	
        	int spinner1Item = spinner1.getSelectedItemPosition();
        	int spinner2Item = spinner2.getSelectedItemPosition();
        	
        	//check if there has been choices at all
        	if (!((spinner1Item < 0) || (spinner2Item < 0) || !spinner1.isEnabled() || !spinner2.isEnabled())) { //everything chosen
	        	// Both spinners use the same budgets array, so equal positions mean the same
	        	// budget.
	        	if (spinner1Item == spinner2Item) {
	        		AlertDialog.Builder alert = new AlertDialog.Builder(this);
	        		alert.setTitle(R.string.text_transAccountMatchError);
	        		alert.setMessage(R.string.text_traAccountsMatch);
	        		
	        		alert.setNeutralButton("OK",new DialogInterface.OnClickListener() {
	        			@Override
	        			public void onClick(DialogInterface dialog,int which) {
	        			}
	        		});
	        		AlertDialog myalert = alert.create();
	    			myalert.show();
	    			myalert.setCanceledOnTouchOutside(true);
	        	} else {
		        	int budget_id1 = db.getBudgetIdAt(spinner1Item);
		        	int budget_id2 = db.getBudgetIdAt(spinner2Item);
		        	
		        	// The two budgets may only be paired when their currency codes are equal.
		        	if (db.getBudgetCurrency(budget_id1) != db.getBudgetCurrency(budget_id2)) {
		        		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		        		alert.setTitle(R.string.text_transAccountMatchError);
		        		alert.setMessage(R.string.text_traAccountsCurrencyMismatch);
		        		
		        		alert.setNeutralButton("OK",new DialogInterface.OnClickListener() {
		        			@Override
		        			public void onClick(DialogInterface dialog,int which) {
		        			}
		        		});
		        		AlertDialog myalert = alert.create();
		    			myalert.show();
		    			myalert.setCanceledOnTouchOutside(true);
		        	} else {
			        	// The amount is stored as text, e.g. 12.35 becomes "12.35" and 12.0
			        	// becomes "12.0".
			        	String transSize = Double.toString(rounded);
			        	
			        	// For type 3 this record gets (spinner2, spinner1), which restores the
			        	// stored order because onCreate crossed the spinners. The paired record
			        	// always gets the opposite order to this record.
			        	if (transferType == 3) { //record on DB
			        		db.updateTransfer(transfer_id, budget_id2, budget_id1, transSize, incComment, incDateConverted, incTime);
			        		db.updateTransfer(transferRelatedID, budget_id1, budget_id2, transSize, incComment, incDateConverted, incTime);
			        	} else if (transferType == 4) {
			        		db.updateTransfer(transfer_id, budget_id1, budget_id2, transSize, incComment, incDateConverted, incTime);
			        		db.updateTransfer(transferRelatedID, budget_id2, budget_id1, transSize, incComment, incDateConverted, incTime);
			        	}
			        	//signalize and go back
			    		Toast.makeText(getBaseContext(), R.string.text_recordUpdated, 
			    				Toast.LENGTH_SHORT).show();
			            
			            // The screen is left only after a write attempt; every validation failure
			            // above keeps the user here.
			            reloadPage();
		        	}
	        	}
        	} else {
        		AlertDialog.Builder alert = new AlertDialog.Builder(this);
        		alert.setTitle(R.string.text_transAccountError);
        		alert.setMessage(R.string.text_traAccountMissing);
        		
        		alert.setNeutralButton("OK",new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog,int which) {
        			}
        		});
        		AlertDialog myalert = alert.create();
    			myalert.show();
    			myalert.setCanceledOnTouchOutside(true);
        	}

    	}
	}
	
	/**
	 * Asks for confirmation in a dialog; the positive button deletes this record and its pair, and
	 * the negative button only closes the dialog.
	 */
	private void deleteItem() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		alert.setTitle(R.string.text_logDelete);
		
		alert.setPositiveButton(R.string.text_logDeleteYes,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				//delete the transfer and its related record
				db.open();
				
				// The paired id is read from the database again here, not taken from
				// transferRelatedID.
				int relatedTransID = db.getTransferRelatedID(transfer_id);

				Boolean isTransDeleted = db.deleteItem(transfer_id); 
				Boolean isRelatedDeleted = db.deleteItem(relatedTransID);
				
				db.close();
				
				// The toast only appears when both deletes report success; reloadPage runs either
				// way.
				if (isTransDeleted && isRelatedDeleted){
					Toast.makeText(getBaseContext(), R.string.text_itemDeleted, Toast.LENGTH_SHORT).show();
				}
				reloadPage();
			}
		});
		
		alert.setNegativeButton(R.string.text_logDeleteNo,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				//go back doing nothing
			}
		});
		
		//dialog is created and displayed
		AlertDialog myalert = alert.create();
		myalert.show();
	}

	private void reloadPage() {
		// Marks the move to another screen as in-app navigation; onStart reads the same flag to
		// decide on the PIN prompt.
		isLogged.setAppStatus(true);
		
		if (calling_activity.equals("main")) {
			Intent intent1 = new Intent(EditTransferActivity.this,
					MainActivity.class);
			startActivity(intent1);
		} else { // must be LogActivity
			Intent intent2 = new Intent(EditTransferActivity.this,
					LogActivity.class);
			// Passes the search text back, so LogActivity gets the same query this screen was
			// opened with.
			intent2.putExtra("search_query", searchQuery);
			startActivityForResult(intent2,1);
		}
	}
	
	/**
	 * Shows the calculator layout as a dialog, filled with the current amount. Its insert button
	 * copies the calculator field into the amount field and closes the dialog.
	 */
	public void onClickMagic() {
		// inflate the calculator view
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View calcView = li.inflate(R.layout.calculator_full, null, false);
		 
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this);
		
		// set the calculator view to alertdialog builder
		alertDialogBuilder.setView(calcView);
		
		// show it
		final AlertDialog alert = alertDialogBuilder.create();
		alert.show();
		
		//cancel on touch outside
		alert.setCanceledOnTouchOutside(true);
		
		//setting window size
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density; // display density scale factor
		int xSize = dm.widthPixels; // size of X-axis
		// Pixel sizes become dp, e.g. a 1080x1920 screen at density 3 gives 360x640 dp.
		int xSizeDp = (int) (xSize / density); // size in dp

		int ySize = dm.heightPixels; // size of Y-axis
		int ySizeDp = (int) (ySize / density); // size in dp
		
		// Both sides must exceed 400 dp to get a 400 dp wide dialog; in the example above the
		// width is 304 dp, so 304*3 = 912 px, and the height wraps its content. The size is set
		// after show.
		if (xSizeDp > 400 && ySizeDp > 400) { //this is for very big devices
			int xSizeFixed = (int) (density * 400);
			
			alert.getWindow().setLayout(xSizeFixed, WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			int xSizeFixed = (int) (density * 304);
			
			alert.getWindow().setLayout(xSizeFixed, WindowManager.LayoutParams.WRAP_CONTENT);
	    }
		
		ca.calcMain(calcView);
		
		final Button buttonOK = (Button) calcView.findViewById(R.id.buttonInsert);
		final EditText editText = (EditText) findViewById(R.id.editTransfer);
		final EditText editTxt1 = (EditText) calcView.findViewById(R.id.txt1);
		
		// The field is only prefilled when the amount is not empty, so the calculator otherwise
		// keeps its own initial text.
		if (editText.getText().length() > 0) {
			editTxt1.setText(editText.getText().toString());
		}
		buttonOK.setOnClickListener(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
				 // Whatever text the calculator field holds is copied as is; saveAction parses and
				 // checks it later.
				 editText.setText(editTxt1.getText().toString());
				 alert.dismiss();
			 }
		});
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // The PIN is requested only when the app is locked and the app-status flag is false, which
	    // is what onStop leaves behind unless in-app navigation sets the flag to true in between.
	    if (isLogged.getLockStatus() && !isLogged.getAppStatus()) {
	    	requestPinCode();
	    }
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    // Every stop locks the app and clears the app-status flag; reloadPage, onBackPressed and
	    // the menu's default branch set the flag back to true.
	    isLogged.setLockStatus(true);
	    isLogged.setAppStatus(false);
	    // Closed on every stop; onRestart reopens it, and onRestart runs before onStart when the
	    // activity comes back.
	    db.close();
	}

	@Override
	public void onResume() {
		super.onResume();
		getSupportActionBar().setTitle(R.string.text_editTransfer);
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    db.close();  
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		// Reopens the connection closed in onStop, so the PIN check in onStart and later queries
		// have an open database.
		db.open();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sets the shared flag so that leaving by the back button counts as in-app navigation.
		isLogged.setAppStatus(true);
	}
	
	public void requestPinCode() {
		SharedPreferences mPrefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
		boolean lockInd = mPrefs.getBoolean("switch_pincode", false);
		
		if (lockInd) {
			String passValue = db.getPasswordValue();
			
			// When the lock switch is on but no password is stored, both preferences are turned
			// off and no PIN screen is shown; commit writes them at once.
			if (passValue.equals("")) {
				//PIN code is not set
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putBoolean("switch_pincode",false);
				editor.putBoolean("passOnPref",false);
				editor.commit();
			} else {
				//PIN code is set
				Intent intent = new Intent(EditTransferActivity.this,
						PinCodeActivity.class);
				intent.putExtra("calling_activity", 2);
				startActivity(intent);
			}
		}
	}
}
