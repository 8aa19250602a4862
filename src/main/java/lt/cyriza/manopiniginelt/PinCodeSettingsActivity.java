/*
 * Shows the PIN settings screen: one entry toggles the PIN and another changes it, and both open
 * PinCodeActivity with calling_activity 1. The fragment keeps the toggle's title and the change
 * entry's enabled state in line with "switch_pincode", through a preference listener while resumed
 * and through onActivityResult after the toggle. The activity asks for the PIN in onStart when the
 * lock status is set and the app status is not. onStop sets the lock status again. Before each
 * move to another screen, the code sets the app status to true, which the onStart check reads as
 * no prompt needed.
 */
package lt.cyriza.manopiniginelt;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

public class PinCodeSettingsActivity extends BaseActivity {
	DBAdapter db = new DBAdapter(this);
	isLoggedApplication isLogged;
	
	public static class MyPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
		isLoggedApplication isLogged;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			isLogged = ((isLoggedApplication)getActivity().getApplication());
			addPreferencesFromResource(R.xml.pin_preferences);
			// Called once with dummy arguments to set the title and enabled state at start,
			// because the method ignores its arguments.
			onSharedPreferenceChanged(null, "");
			Preference turnPincode = findPreference("switch_pincode");
			turnPincode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
				@Override
				public boolean onPreferenceClick(Preference preference) {
					isLogged.setAppStatus(true); //changing isLogged status to prevent overreadings 
					Intent i = new Intent(getActivity(), PinCodeActivity.class);
					i.putExtra("calling_activity",1); //for checking activity from which pin activity was called
					i.putExtra("pin_action",1); //for switching pin on or off
					// Request code 1 is what onActivityResult matches to refresh the title after a
					// toggle.
					startActivityForResult(i,1);
					return true;
				}
			});
			Preference changePincode = findPreference("change_pincode");
			changePincode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
				@Override
				public boolean onPreferenceClick(Preference preference) {
					isLogged.setAppStatus(true); //changing isLogged status to prevent overreadings 
					Intent i = new Intent(getActivity(), PinCodeActivity.class);
					i.putExtra("calling_activity",1); //for checking activity from which pin activity was called
					i.putExtra("pin_action",2); //for changing pin
					// Started without a result, because a change leaves "switch_pincode" as it
					// was.
					startActivity(i);
					return true;
				}
			});
		}
		
		@Override
		public void onResume() {
			super.onResume();
	 		// The listener is off while PinCodeActivity is in front, so the toggle's outcome is
	 		// applied in onActivityResult instead.
	 		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		}
		
		@Override
		public void onPause() {
			super.onPause();
	 		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		}
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) { 
			Preference activation = findPreference("switch_pincode");
			Preference changePin = findPreference("change_pincode");
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			if(prefs.getBoolean("switch_pincode", false)) { //pin is active
				activation.setTitle(R.string.pincode_off);
				changePin.setEnabled(true);
			}
			else {
				activation.setTitle(R.string.pincode_on);
				changePin.setEnabled(false);
			}
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			Preference activation = findPreference("switch_pincode");
			Preference changePin = findPreference("change_pincode");
			// Only RESULT_OK refreshes the entries, and pinCodeEnd is what sets it. Back from the
			// keypad returns no result, so nothing changes.
			if (requestCode == 1){
				if(resultCode == RESULT_OK){
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
					if(prefs.getBoolean("switch_pincode", false)) { //pin is active
						activation.setTitle(R.string.pincode_off);
						changePin.setEnabled(true);
					}
					else {
						activation.setTitle(R.string.pincode_on);						
						changePin.setEnabled(false);
					}
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_with_actionbar);
		isLogged = ((isLoggedApplication)getApplication());
		isLogged.initializeOrientation(this);
		// The toolbar goes at index 0 of the LinearLayout three levels above the list, so this
		// depends on that exact nesting in the layout.
		Toolbar toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.toolbar_settings, (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent(), false);
        ((LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent()).addView(toolbar, 0); 
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getFragmentManager().beginTransaction().replace(R.id.pref_container, new MyPreferenceFragment()).commit();
		// With false, default values are applied only the first time.
		PreferenceManager.setDefaultValues(this, R.xml.pin_preferences, false); 
	}
	
 	@Override
 	public boolean onOptionsItemSelected(MenuItem item) {
 		isLogged.setAppStatus(true); //changing isLogged status to prevent overreadings 
 		startActivity(new Intent(this, PrefsActivity.class));
		return true; 
 	}
 	
 	@Override
 	public void onStart() {
 	    super.onStart();
 	    // The PIN is requested only when the lock is set and no in-app navigation marked the app
 	    // status.
 	    if(isLogged.getLockStatus() && !isLogged.getAppStatus()) {
 	    requestPinCode();
 	    }
 	}
 	
 	@Override
    public void onStop() {
        super.onStop();
        isLogged.setLockStatus(true); 
        isLogged.setAppStatus(false);
    }
 	
	@Override
	public void onResume(){
		super.onResume();
		getSupportActionBar().setTitle(R.string.text_pinCode);
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		isLogged.setAppStatus(true);//changing isLogged status to prevent overreadings
	}
	
	/**
	 * If the switch is on but no PIN is stored, this turns off "switch_pincode" and "passOnPref"
	 * instead of prompting. Otherwise it opens the keypad in unlock mode.
	 */
	public void requestPinCode() {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	boolean pinActive = prefs.getBoolean("switch_pincode", false);
    	if(pinActive) {
    		db.open();
    		String pincodeString = db.getPasswordValue();
    		db.close();
    		if(pincodeString.equals("")) { //when no pin is stored
				android.content.SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("switch_pincode", false); //if passwd is removed
				editor.putBoolean("passOnPref", false);
				editor.commit();
			}
			else {
	    		Intent in = new Intent(this, PinCodeActivity.class);
	    		in.putExtra("calling_activity",2); //for checking activity from which pin activity was called
		    	startActivity(in);
			}
    	}
	}
	
}
