package lt.cyriza.manopiniginelt;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen for choosing a from-to date interval; it saves the interval to the database and returns
 * to the screen named by "calling_id".
 */
public class DateSelectorActivity extends BaseActivity {

	// Create an instance of the isLoggedApplication class
	isLoggedApplication isLogged;

	// Create an instance of the DBAdapter class
	final DBAdapter db = new DBAdapter(this);

	// Activity on create method
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// isLogged must be set here, before any other method uses it; onStart, onStop and the
		// click handlers all depend on it.
		isLogged = (isLoggedApplication) this.getApplication();
		isLogged.initializeOrientation(this);

		// show the date selector correctly
		setContentView(R.layout.activity_dateselector);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// go back
				onBackPressed();
			}
		});

		// open the db
		db.open();

		// get all necessary values from db
		String today, monthFirstDay, defaultDateFrom, defaultDateTo, isDateFilterON;

		// initialise dates
		today = DateHelper.todayIS();
		monthFirstDay = DateHelper.monthsFirstDay();
		defaultDateFrom = db.getDateFrom();
		defaultDateTo = db.getDateTo();
		isDateFilterON = db.getDateFilterVar();

		SimpleDateFormat databaseDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat displayDateFormat = new SimpleDateFormat(isLogged.getSystemDatePattern());

		// The filter flag is stored as a string; only "1" uses the saved or preset interval, and
		// any other value shows the first day of the month up to today.
		if (isDateFilterON.equals("1")) {
			// set last date interval

			switch (db.getDateVariant()) {
			case 2:
				defaultDateFrom = DateHelper.monthsFirstDay();
				defaultDateTo = DateHelper.monthsLastDay();
				break;
			case 3:
				defaultDateFrom = DateHelper.lastMonthsFirstDay();
				defaultDateTo = DateHelper.lastMonthsLastDay();
				break;
			case 4:
				defaultDateFrom = DateHelper.yearsFirstDay();
				defaultDateTo = DateHelper.yearsLastDay();
				break;
			case 5:
				defaultDateFrom = DateHelper.lastYearsFirstDay();
				defaultDateTo = DateHelper.lastYearsLastDay();
				break;
			}
			
			Date dateFrom = null;
			Date dateTo = null;
			try {
				// The stored dates must be "yyyy-MM-dd"; otherwise a date stays null and the
				// format call below throws.
				dateFrom = databaseDateFormat.parse(defaultDateFrom);
				dateTo = databaseDateFormat.parse(defaultDateTo);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			//converting string to date with date format
			String dateFromStr = displayDateFormat.format(dateFrom);
			String dateToStr = displayDateFormat.format(dateTo);
		    	
			// set buttons
			Button defaultButtonDate1 = (Button) this.findViewById(R.id.datebutton1);
			defaultButtonDate1.setText(dateFromStr);
			Button defaultButtonDate2 = (Button) this.findViewById(R.id.datebutton2);
			defaultButtonDate2.setText(dateToStr);

		} else {
			// if the date picking method is not set to default, it is choose
			// date

			Date todayDate;
			Date monthFirstDayDate;
			
			todayDate = null;
			monthFirstDayDate = null;
			try {
				todayDate = databaseDateFormat.parse(today);
				monthFirstDayDate = databaseDateFormat.parse(monthFirstDay);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			//converting string to date with date format
			String todayDateStr = displayDateFormat.format(todayDate);
			String monthFirstDayStr = displayDateFormat.format(monthFirstDayDate);
			
			Button defaultButtonDate1 = (Button) this.findViewById(R.id.datebutton1);
			defaultButtonDate1.setText(monthFirstDayStr);
			Button defaultButtonDate2 = (Button) this.findViewById(R.id.datebutton2);
			defaultButtonDate2.setText(todayDateStr);
		}
	}

	// choose from date
	public void showDatePickerDialog1(View v) {
		DialogFragment datePickerFragmentFrom = new DatePickerFragment();
		// The tag decides which button DatePickerFragment reads and updates, so it must stay
		// "FromDatePicker".
		datePickerFragmentFrom.show(getFragmentManager(), "FromDatePicker");
	}
	
	// choose to date
	public void showDatePickerDialog2(View v) {
		DialogFragment datePickerFragmentTo = new DatePickerFragment();
		// The tag "ToDatePicker" links this dialog to datebutton2.
		datePickerFragmentTo.show(getFragmentManager(), "ToDatePicker");
	}

	// on click starts when user touches the OK button
	public void onClickSubmit(View v) throws ParseException {

		// The caller id picks the return screen: 1 report, 2 chart, 3 analysis, 4 log; 0 or any
		// other value starts no screen.
		int indic = getIntent().getIntExtra("calling_id", 0);

		// checking in which date interval the data is filled
		Button startdate = (Button) findViewById(R.id.datebutton1);
		Button enddate = (Button) findViewById(R.id.datebutton2);
		String dateFromDisplayed = startdate.getText().toString();
		String dateToDisplayed = enddate.getText().toString();
	
    	// converting the date to global format
   		SimpleDateFormat displayDateFormat = new SimpleDateFormat(isLogged.getSystemDatePattern());
		SimpleDateFormat databaseDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date dateFrom = null, dateTo = null;
		// The dates are compared as epoch milliseconds; an equal from and to date is allowed.
		double dateFromMillis = 0, dateToMillis = 0;
		try {
			dateFrom = displayDateFormat.parse(dateFromDisplayed);
			dateFromMillis = dateFrom.getTime();
			dateTo = displayDateFormat.parse(dateToDisplayed);
			dateToMillis = dateTo.getTime();
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}
		
		//converting string to date with date format
		String dbDateFrom = databaseDateFormat.format(dateFrom);
		String dbDateTo = databaseDateFormat.format(dateTo);

		// A reversed interval only shows a message; nothing is saved and the screen stays open.
		if (dateFromMillis > dateToMillis) {
			Toast.makeText(getBaseContext(), R.string.text_dateIllegal, Toast.LENGTH_SHORT).show();
		} else {

			// writing values to db
			db.setDefaultDateFrom(dbDateFrom);
			db.setDefaultDateTo(dbDateTo);
			db.setDateFilterVar(1); // date filter is always on when "OK" is pressed
			db.setDateVariant(1); // variant 1 is the manually chosen interval (from-to)

			// App status is set to true before leaving, so onStop on this screen marks the app as
			// locked without requiring a PIN for the in-app move.
			isLogged.setAppStatus(true);
			// go back to the calling activity ----------------------
			if (indic == 4) {
				Intent ii = new Intent(DateSelectorActivity.this, LogActivity.class);
				startActivity(ii);
			}

			if (indic == 3) {
				Intent ii = new Intent(DateSelectorActivity.this, AnalysisActivity.class);
				startActivity(ii);
			}

			if (indic == 2) {
				Intent ii = new Intent(DateSelectorActivity.this, ChartActivity.class);
				startActivity(ii);
			}

			if (indic == 1) {
				Intent ii = new Intent(DateSelectorActivity.this, ReportActivity.class);
				startActivity(ii);
			}
		}
	}

	/**
	 * Leaves without saving; it goes back to the same caller screens as onClickSubmit.
	 */
	public void onClickCancel(View v){
		int indic2 = getIntent().getIntExtra("calling_id", 0);
		isLogged.setAppStatus(true);
		if (indic2 == 4) {
			Intent i = new Intent(DateSelectorActivity.this, LogActivity.class);
			startActivity(i);
		}
		if (indic2 == 3) {
			Intent i = new Intent(DateSelectorActivity.this, AnalysisActivity.class);
			startActivity(i);
		}
		if (indic2 == 2) {
			Intent i = new Intent(DateSelectorActivity.this, ChartActivity.class);
			startActivity(i);
		}
		if (indic2 == 1) {
			Intent i = new Intent(DateSelectorActivity.this, ReportActivity.class);
			startActivity(i);
		}
	}
	
	// onStart
	public void onStart() {
		super.onStart();

		// A PIN is asked for only when the app is locked and onStop ran without an in-app move
		// setting the status back to true.
		if (isLogged.getLockStatus() == true && !isLogged.getAppStatus()) {
			requestPinCode();
		}
	}

	// onStop
	public void onStop() {
		super.onStop();
		// Leaving the screen sets the app as locked and marks it as away; navigation handlers set
		// the app status to true again.
		isLogged.setLockStatus(true);
		isLogged.setAppStatus(false);
		db.close();
	}

	// on resume
	public void onResume() {
		super.onResume();
		getSupportActionBar().setTitle(R.string.text_choosePeriod);
	}

	// on restart
	public void onRestart() {
		super.onRestart();
		db.open();
	}
	


	// override back button pressed to set the app status on true
	public void onBackPressed() {
		super.onBackPressed();
		isLogged.setAppStatus(true);
	}

    public void requestPinCode(){
		SharedPreferences prefsSet = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		if(prefsSet.getBoolean("switch_pincode", false)){
			// The PIN switch is on but no password is stored, so the preferences are reset to off
			// instead of opening the PIN screen.
			if(db.getPasswordValue().equals("")){
				//reset the preference switch back to off, as no password exists
				SharedPreferences.Editor editorPrefs = prefsSet.edit();
				editorPrefs.putBoolean("switch_pincode", false);
				editorPrefs.putBoolean("passOnPref", false);
				editorPrefs.commit();
				
			} else {
			Intent ii = new Intent(DateSelectorActivity.this, PinCodeActivity.class);
			// The value 2 tells PinCodeActivity which screen called it.
			ii.putExtra("calling_activity", 2);
			startActivity(ii);
			}
		}
		
		}
}
