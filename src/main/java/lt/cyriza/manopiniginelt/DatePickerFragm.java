/*
 * Shows a date picker dialog and writes the chosen date back to the activity's buttonDate. When
 * shown with the tag "DatePicker", onCreateDialog parses the button's text with the system date
 * pattern, reformats it as yyyy-MM-dd and splits that string to seed the picker. Any other tag
 * seeds the picker with today's date. onDateSet rebuilds a yyyy-MM-dd string from the picked
 * values and, for the "DatePicker" tag, sets it on the button in the system pattern, which is the
 * pattern onCreateDialog parses on the next opening.
 */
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

public class DatePickerFragm extends DialogFragment
		
		implements DatePickerDialog.OnDateSetListener {

	
	// Create an instance of the isLoggedApplication class
	private isLoggedApplication isLogged = new isLoggedApplication();
	
	@SuppressWarnings("deprecation")
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		final Calendar c = Calendar.getInstance();
		Integer year, month, day;
		String selectedDate;
		if (getTag().equals("DatePicker")) {
			// Get the date currently shown on the button
        	Button selDate = (Button) getActivity().findViewById(R.id.buttonDate);
        	selectedDate = selDate.getText().toString();
        	// The pattern comes from getSystemDatePattern(), so the button text must follow that
        	// pattern or parsing fails.
        	SimpleDateFormat displayDateFormat = new SimpleDateFormat(isLogged.getSystemDatePattern());
    		SimpleDateFormat databaseDateFormat= new SimpleDateFormat("yyyy-MM-dd");
    		Date parsedDate = null;
			try {
				parsedDate = displayDateFormat.parse(selectedDate);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

    		//converting string to date with date format
    		selectedDate = databaseDateFormat.format(parsedDate);

        	// Cut the returned string in three parts
    		String[] separatedDate = selectedDate.split("-");
        	year = Integer.parseInt(separatedDate[0]);
        	// Calendar and DatePickerDialog count months from zero, so "03" (March) becomes 2.
        	month = (Integer.parseInt(separatedDate[1]) - 1);
        	day = Integer.parseInt(separatedDate[2]);
		}
		else {
			// With any tag other than "DatePicker", the button is not read and the picker opens on
			// the current date.
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
		}
        //take it into the DatePickerDialog
        return new DatePickerDialog(getActivity(), this, year, month, day); 
      
    }
	
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		
		String date2Write;

		// build the date as yyyy-MM-dd
		StringBuilder bld = new StringBuilder();
		bld.append(year);bld.append("-");
		// The picker month is zero-based, so add one before padding; for example, 2 becomes 3 and
		// is written as "03".
		month = month + 1;
		if(month < 10){
			bld.append("0" + (month));bld.append("-");
		}
		if(month > 9){
			bld.append(month);bld.append("-");
		}
		// A day below ten gets a leading zero, so 5 is written as "05" and 17 as "17".
		if(day < 10){
			bld.append("0" + day);
		}
		if(day > 9){
			bld.append(day);
		}

		date2Write = bld.toString();
		// For other tags, the date string is built but no button is updated.
		if (getTag().equals("DatePicker")) {
		SimpleDateFormat databaseDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    	SimpleDateFormat displayDateFormat = new SimpleDateFormat(isLogged.getSystemDatePattern());
    	Date selectedDate = null;
		try {
			selectedDate = databaseDateFormat.parse(date2Write);
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	String selectedDateStr = null;
    	selectedDateStr = displayDateFormat.format(selectedDate);
    	Button selectedDateButton1 = (Button) getActivity().findViewById(R.id.buttonDate);
    	selectedDateButton1.setText(selectedDateStr);
        }
    }
}
