package lt.cyriza.manopiniginelt;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragm extends DialogFragment implements
		TimePickerDialog.OnTimeSetListener {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the time on the button, or the current time, as the default values for the picker
		int hour;
		int minute;
		// With the "TimePicker" tag the start time is read from the button as "H:MM"; any other
		// tag uses the current time. A label without a colon or digits will throw here.
		if (this.getTag().equals("TimePicker")) {
			Button button = (Button) getActivity().findViewById(R.id.buttonTime);
			String buttonText = button.getText().toString();
			String[] buttonParts = buttonText.split(":");
			hour = Integer.parseInt(buttonParts[0]);
			minute = Integer.parseInt(buttonParts[1]);
		} else {
			Calendar c = Calendar.getInstance();
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
		}
		// Create a new instance of TimePickerDialog and return it
		return new TimePickerDialog(getActivity(), this, hour,
                minute, DateFormat.is24HourFormat(getActivity()));
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Do something with the time chosen by the user
		StringBuilder builder = new StringBuilder();
		// Pads both fields to two digits, e.g. 9 and 5 become "09:05", which is the form
		// onCreateDialog parses back.
		if (hourOfDay < 10) {
			builder.append("0" + hourOfDay);
		} else {
			builder.append(hourOfDay);
		}
		builder.append(":");
		if (minute < 10) {
			builder.append("0" + minute);
		} else {
			builder.append(minute);
		}


		String time = builder.toString();

		// The result is written to the button only for the "TimePicker" tag; with any other tag
		// the chosen time is discarded.
		if (this.getTag().equals("TimePicker")) {
			Button buttonTime = (Button) getActivity().findViewById(R.id.buttonTime);
			buttonTime.setText(time);
		}

	}

}
