package lt.cyriza.manopiniginelt;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.Button;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date picker shared by the "from" and "to" buttons; the fragment tag chooses which button is read
 * and written.
 */
public class DatePickerFragment extends DialogFragment
		
		implements DatePickerDialog.OnDateSetListener {

	
	// Create an instance of the isLoggedApplication class
		private isLoggedApplication isLogged = new isLoggedApplication();
		
		@SuppressWarnings("deprecation")
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			Calendar c = Calendar.getInstance();
			Integer year, month, day;
			String selectedDate;
			
			// The tag must be exactly "FromDatePicker" or "ToDatePicker", as passed to show() by
			// DateSelectorActivity; any other tag falls back to today.
			if (getTag().equals("FromDatePicker")) {
				
				
				Button calledButton = (Button) getActivity().findViewById(R.id.datebutton1);
				selectedDate = calledButton.getText().toString();

				// Parse the date currently shown on the button
				SimpleDateFormat displayDateFormat = new SimpleDateFormat(isLogged.getSystemDatePattern());
				SimpleDateFormat databaseDateFormat= new SimpleDateFormat("yyyy-MM-dd");
				Date dateFrom = null;
				
				try {
					// The button text must match the getSystemDatePattern() pattern; if it does not,
					// dateFrom stays null and the format call below throws.
					dateFrom = displayDateFormat.parse(selectedDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				//converting string to date with date format
				String dateInDbFormat = databaseDateFormat.format(dateFrom);
				
			
	            // Cut the returned string in three parts
				String[] separatedDate = dateInDbFormat.split("-");
	        	year = Integer.parseInt(separatedDate[0]);
	        	// The month from "MM" is one-based, but the picker expects a zero-based month,
	        	// hence minus one: "2024-12-01" gives 11.
	        	month = (Integer.parseInt(separatedDate[1]) - 1);
	        	day = Integer.parseInt(separatedDate[2]);
				
			} else if (getTag().equals("ToDatePicker")) {
				
				Button calledButton = (Button) getActivity().findViewById(R.id.datebutton2);
				selectedDate = calledButton.getText().toString();

				SimpleDateFormat displayDateFormat = new SimpleDateFormat(isLogged.getSystemDatePattern());
				SimpleDateFormat databaseDateFormat= new SimpleDateFormat("yyyy-MM-dd");
				Date dateTo = null;
				
				try {
					// Same rule as the "from" branch: unparseable text leaves dateTo null and the
					// next format call throws.
					dateTo = displayDateFormat.parse(selectedDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				//converting string to date with date format
				String dateInDbFormat = databaseDateFormat.format(dateTo);
				
				String[] separatedDate = dateInDbFormat.split("-");
	        	year = Integer.parseInt(separatedDate[0]);
	        	month = (Integer.parseInt(separatedDate[1]) - 1);
	        	day = Integer.parseInt(separatedDate[2]);
			}
			else{
				// With an unknown tag the picker starts on the current date.
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			}
	        //take it into the DatePickerDialog
	        return new DatePickerDialog(getActivity(), this, year, month, day); 

	      
	    }
		
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {

			// variable to store a date that we want to write (in String).
			String date2Write;

			// build the date as yyyy-MM-dd
			StringBuilder bld = new StringBuilder();
			bld.append(year);bld.append("-");
			// The picker gives a zero-based month; adding one gives the calendar month before it
			// is padded.
			month = month + 1;
			// Month and day get a leading zero below 10 so the text parses as "yyyy-MM-dd", e.g.
			// day 7 becomes "07".
			if(month < 10){
				bld.append("0" + (month));bld.append("-");
			}
			if(month > 9){
				bld.append(month);bld.append("-");
			}
			if(day < 10){
				bld.append("0" + day);
			}
			if(day > 9){
				bld.append(day);
			}

			date2Write = bld.toString();
		
			SimpleDateFormat databaseDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	    	// The date is converted to the display pattern so that onCreateDialog can parse it
	    	// back from the button.
	    	SimpleDateFormat displayDateFormat = new SimpleDateFormat(isLogged.getSystemDatePattern());
	    	Date formattedDate = null;
			try {
				formattedDate = databaseDateFormat.parse(date2Write);
			} catch (ParseException e) {
				e.printStackTrace();
			}
	    	// This text is formatted once and then sent only to the button that matches the tag;
	    	// with any other tag no button changes.
	    	String formattedDateStr = displayDateFormat.format(formattedDate);
			
			// show the chosen date on the matching button
			if (getTag().equals("FromDatePicker")) {
				// if user choose "from" date
				Button fromDateButton = (Button) getActivity().findViewById(R.id.datebutton1);
				fromDateButton.setText(formattedDateStr);
			}
			if (getTag().equals("ToDatePicker")) {
				// if user choose "to" date
				Button toDateButton = (Button) getActivity().findViewById(R.id.datebutton2);
				toDateButton.setText(formattedDateStr);
			}
		}

}
