/*
 * Runs a four-digit PIN keypad that unlocks the app, turns the PIN on or off, or changes it.
 * Digits come only from on-screen buttons, and text watchers move focus from box to box. When the
 * fourth box fills, its watcher chooses a path from calling_activity (1 for the settings screen, 2
 * for unlock) and pin_action (1 for toggle, 2 for change). Step flags and the first entry are kept
 * in "prefFile" (CH_PIN_1, CH_PIN_2, SET_PIN, TEMP_PIN), so a recreated activity resumes at the
 * right step. The PIN itself is kept through DBAdapter, and "switch_pincode" in the default
 * preferences records whether it is active.
 */
package lt.cyriza.manopiniginelt;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class PinCodeActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener{
	/**
	 * Each box holds one digit. Typing is disabled in onCreate, so only onClick writes to the
	 * boxes.
	 */
	EditText Text1, Text2, Text3, Text4;
	TextView PinHeader;
	/**
	 * Digits of the first full entry. They are overwritten only while confirmingPinCode is false,
	 * so during the repeat step they still hold the first entry.
	 */
	String[] tempText = {"","","",""};
	String tempPin;
	/**
	 * True when the next full entry is the repeat of a new PIN.
	 */
	boolean confirmingPinCode = false;
	/**
	 * Once true, a full entry is no longer compared with the stored PIN.
	 */
	boolean pinCodeChecked = false;
	int calling_activity;
	int pin_action;
	boolean pinActive = false;
	boolean changePin = false;
	boolean enterNewPin = false;
	/**
	 * Copies of CH_PIN_1, CH_PIN_2 and SET_PIN, read once in onCreate to pick the starting step.
	 */
	boolean changePinStep1 = false;
	boolean changePinStep2 = false;
	boolean setPinStep = false;
	/**
	 * Each PIN read or write is wrapped in its own open and close call.
	 */
	DBAdapter db = new DBAdapter(this);
	isLoggedApplication isLogged;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		// Window features must be requested before setContentView, so these lines stay ahead of
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
        
		isLogged = ((isLoggedApplication)getApplication());
		isLogged.initializeOrientation(this);
		setContentView(R.layout.activity_pincode);
	    
	    // An absent extra counts as 2, the unlock mode.
	    calling_activity = getIntent().getIntExtra("calling_activity",2);
	    pin_action = getIntent().getIntExtra("pin_action",0);
	    PinHeader = (TextView) findViewById(R.id.pinHdr);
		Text1 = (EditText) findViewById(R.id.txt1);
	    Text1.requestFocus();
	    Text2 = (EditText) findViewById(R.id.txt2);
	    Text3 = (EditText) findViewById(R.id.txt3);
	    Text4 = (EditText) findViewById(R.id.txt4);
	    // Removing the key listener blocks the soft keyboard and typed input, and the cursor is
	    // hidden because only the buttons write.
	    Text1.setCursorVisible(false);
	    Text2.setCursorVisible(false);
	    Text3.setCursorVisible(false);
	    Text4.setCursorVisible(false);
		Text1.setKeyListener(null);
		Text2.setKeyListener(null);
		Text3.setKeyListener(null);
		Text4.setKeyListener(null);
		Text1.setOnTouchListener(this);
		Text2.setOnTouchListener(this);
		Text3.setOnTouchListener(this);
		Text4.setOnTouchListener(this);
		findViewById(R.id.button0).setOnClickListener(this);
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
		findViewById(R.id.button3).setOnClickListener(this);
		findViewById(R.id.button4).setOnClickListener(this);
		findViewById(R.id.button5).setOnClickListener(this);
		findViewById(R.id.button6).setOnClickListener(this);
		findViewById(R.id.button7).setOnClickListener(this);
		findViewById(R.id.button8).setOnClickListener(this);
		findViewById(R.id.button9).setOnClickListener(this);
		findViewById(R.id.buttonClear).setOnClickListener(this);
		findViewById(R.id.buttonDelete).setOnClickListener(this);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		pinActive = prefs.getBoolean("switch_pincode", false);
		changePinStep1 = getSharedPreferences("prefFile", MODE_PRIVATE).getBoolean("CH_PIN_1", false);
		changePinStep2 = getSharedPreferences("prefFile", MODE_PRIVATE).getBoolean("CH_PIN_2", false);
		setPinStep = getSharedPreferences("prefFile", MODE_PRIVATE).getBoolean("SET_PIN", false);
		tempPin  = getSharedPreferences("prefFile", MODE_PRIVATE).getString("TEMP_PIN","");
		// The settings path picks the step from persisted flags. For example, with pin_action 1,
		// no active PIN and SET_PIN true, the activity was recreated after a first entry, so it
		// shows the repeat header and sets confirmingPinCode.
		if (calling_activity == 1){
			if (pin_action == 1){
				if (!pinActive){
					pinCodeChecked = true;
					if (!setPinStep){
						PinHeader.setText(R.string.pincode_type); //first attempt
					}
					else{
						PinHeader.setText(R.string.pincode_repeat);
						confirmingPinCode = true;
					}
				}
				else{ //check pincode and deactivate it (if true)
					PinHeader.setText(R.string.pincode_type);
					// False, so the first full entry is checked against the stored PIN before the
					// PIN is turned off.
					pinCodeChecked = false; } }
			else if (pin_action == 2){ //change pin
				changePin = true;
 				if (changePinStep1 && !changePinStep2){ // old pin already checked, enter new one
					PinHeader.setText(R.string.pincode_type_new);
					pinCodeChecked = true;
					enterNewPin = true;
				}
				else if (!changePinStep1 && changePinStep2){ // new pin entered, repeat it
					PinHeader.setText(R.string.pincode_repeat_new);
					pinCodeChecked = true;
					enterNewPin = true;
					confirmingPinCode = true; }
				else{ // enter old pin
					PinHeader.setText(R.string.pincode_type_old);
					// No step flag, or both flags set, falls here and starts over from the old
					// PIN.
					pinCodeChecked = false; } } }
		else{
	 		PinHeader.setText(R.string.pincode_type); //first attempt on start activity
	 		}
	    // The watchers are attached after the boxes are found and their initial state is set.
	    setTextListeners();
	}
	
	protected void setInitVars(){
		confirmingPinCode=false;
		pinCodeChecked=false;
	}
	
	protected void setInitView(){
		PinHeader.setText(R.string.pincode_type);
	}
	
	@Override
	public void onClick(View v){
		String number;
		if (v.getId() == R.id.txt1 ||
			v.getId() == R.id.txt2 ||
			v.getId() == R.id.txt3 ||
			v.getId() == R.id.txt4){
			Toast.makeText(getBaseContext(), " " + v.toString() ,Toast.LENGTH_SHORT).show();
			((EditText) v).setText("");
		}
		else{
			if (v.getId() != R.id.buttonDelete){
				number = ((Button) v).getText().toString();
			}
			else{
				number="";
			}
			// Focus is read before any setText, because setText fires a watcher that moves focus.
			// Reading it afterward could write one digit into two boxes.
			boolean focus1 = Text1.hasFocus();
			boolean focus2 = Text2.hasFocus();
			boolean focus3 = Text3.hasFocus();
			boolean focus4 = Text4.hasFocus();
			if (v.getId() == R.id.buttonClear){
				clearBoxes();
				Text1.requestFocus();
			}
			else if(v.getId() == R.id.buttonDelete){
				if(focus2){
					Text1.setText("");
					Text1.requestFocus();
				}
				if(focus3){
					Text2.setText("");
					Text2.requestFocus();
				}
				if(focus4){
					Text3.setText("");
					Text3.requestFocus();
				}
			}
			else {
				if(focus1){
					Text1.setText(number);
				}
				if(focus2){
					Text2.setText(number);
				}
				if(focus3){
					Text3.setText(number);
				}
				if(focus4){
					Text4.setText(number);
				}
			}
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		v.setLongClickable(false);
		v.setClickable(false);
		return false;
	}
	
	protected void setTextListeners(){
			// Each watcher moves focus to the next box as soon as its box is non-empty. Clearing a
			// box leaves focus where it is.
			Text1.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if(s.length() > 0){
					Text2.requestFocus();
					}
				}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			});
			
			Text2.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					if(s.length() > 0){
						Text3.requestFocus();
					}
				}
				public void beforeTextChanged(CharSequence s, int start,int count, int after) { }
				public void onTextChanged(CharSequence s, int start, int before, int count) { }
			});
			
			Text3.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					if(s.length() > 0){
						Text4.requestFocus();
					}
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				public void onTextChanged(CharSequence s, int start, int before, int count) { }
			});
			
			Text4.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					if(s.length() > 0){
						// During the repeat step the boxes hold the second entry, so they are not
						// copied over the first.
						if(confirmingPinCode == false){
							tempText[0] = Text1.getText().toString();
							tempText[1] = Text2.getText().toString();
							tempText[2] = Text3.getText().toString();
							tempText[3] = Text4.getText().toString();
						}
						// Focus returns to Text1 before any branch runs, so a path that leaves the
						// digits in place still starts the next entry from the first box.
						Text1.requestFocus();
						// A failed check clears the boxes and leaves pinCodeChecked false, so the
						// next entry is checked again.
						if(pinCodeChecked == false) { pinCodeChecked = checkPincode(); }
						// In unlock mode a correct PIN only marks the app status and closes.
						if(pinCodeChecked == true && calling_activity == 2){
							isLogged.setAppStatus(true);
							finish();
						}
						else if(pinCodeChecked == true){
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
							pinActive = prefs.getBoolean("switch_pincode", false);
							if(pinActive == true && changePin == true && enterNewPin == false) { // old pin checked, ask for new one
								getSharedPreferences("prefFile", MODE_PRIVATE).edit().putBoolean("CH_PIN_1", true).commit();
								clearBoxes();
								PinHeader.setText(R.string.pincode_type_new);
								enterNewPin = true;
							}
							else if(pinActive == true && changePin == true && enterNewPin == true) { // new pin entered or repeated
								getSharedPreferences("prefFile", MODE_PRIVATE).edit().putBoolean("CH_PIN_1", false).commit();
								getSharedPreferences("prefFile", MODE_PRIVATE).edit().putBoolean("CH_PIN_2", true).commit();
								if(confirmingPinCode == false) {
									pinCodeChangeRequest(1);
								}
								else {
									confirmPincode(1);
								}
							}
							else if(pinActive == true && changePin == false) {
								editor.putBoolean("switch_pincode", false); // deactivate pincode
								editor.commit();
								setInitVars();
								pinCodeEnd(false);
							}
							else{
								getSharedPreferences("prefFile", MODE_PRIVATE).edit().putBoolean("SET_PIN", true).commit();
								if(confirmingPinCode == false){ //if this is the first try to enter the code
									pinCodeChangeRequest(2);
								}
								else {
									confirmPincode(2);
								}
							}
						}
					}
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				public void onTextChanged(CharSequence s, int start, int before, int count) { }
			});
	}
	
	/**
	 * mode is 1 when changing the PIN and 2 when setting one. It only selects the header text. The
	 * first entry is saved in TEMP_PIN so the repeat step still works after the activity is
	 * recreated.
	 */
	protected void pinCodeChangeRequest(int mode){
		clearBoxes();
		confirmingPinCode = true; //confirming pincode the second time
		// For example, entries 1, 2, 3 and 4 are saved as "1234".
		String newTempPin = tempText[0]+tempText[1]+tempText[2]+tempText[3];
		getSharedPreferences("prefFile", MODE_PRIVATE).edit().putString("TEMP_PIN", newTempPin).commit();
		if (mode==2) { PinHeader.setText(R.string.pincode_repeat); }
		else { PinHeader.setText(R.string.pincode_repeat_new); }
	}
	
	/**
	 * Splits the stored password into single characters only when it is exactly four long;
	 * otherwise each expected digit is empty. Stored "1234" matches entries 1, 2, 3 and 4. On a
	 * mismatch the method shows a toast, clears the boxes and returns false.
	 */
	protected boolean checkPincode() { //checking pincode
	  db.open();
	  String pinFromBase = db.getPasswordValue();
	  String prePinFromBase;
	  String postPinFromBase;
	  String midPinFromBase;
	  String lastPinFromBase;
	  char [] base;
	  base = pinFromBase.toCharArray();
	  if(base.length == 4) {
		  prePinFromBase = String.valueOf(base[0]);
		  postPinFromBase = String.valueOf(base[1]);
		  midPinFromBase = String.valueOf(base[2]);
		  lastPinFromBase = String.valueOf(base[3]);
	  }
	  else{
		  prePinFromBase = "";
		  postPinFromBase = "";
		  midPinFromBase = "";
		  lastPinFromBase = "";
	  }
	  // The adapter is closed before the comparison, so neither the true nor the false return
	  // leaves it open.
	  db.close();
	  if ((tempText[0].equals(prePinFromBase)) && (tempText[1].equals(postPinFromBase)) && (tempText[2].equals(midPinFromBase)) && (tempText[3].equals(lastPinFromBase))){
			  return true; }
	  else{
		  Toast toast = Toast.makeText(getBaseContext(), R.string.pincode_wrongCode, Toast.LENGTH_SHORT);
		  toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
		  toast.show();
		  clearBoxes();
		  return false;
	  	}
	}
	
	/**
	 * Compares the second entry, still in the boxes, with the first. mode is 1 for change and 2 for
	 * set. When tempText was emptied by recreation, the first entry is rebuilt from TEMP_PIN. A
	 * match saves the PIN. A mismatch restarts at the first entry.
	 */
	protected void confirmPincode(int mode) {
		// SET_PIN is cleared whatever the outcome, so a later launch starts the set flow from the
		// first entry.
		getSharedPreferences("prefFile", MODE_PRIVATE).edit().putBoolean("SET_PIN", false).commit();
		confirmingPinCode=false;
		String pin1 = Text1.getText().toString();
		String pin2 = Text2.getText().toString();
		String pin3 = Text3.getText().toString();
		String pin4 = Text4.getText().toString();
		// TEMP_PIN is read again here, because it was written after onCreate loaded tempPin.
		tempPin  = getSharedPreferences("prefFile", MODE_PRIVATE).getString("TEMP_PIN","");
		char[] baseCh;
		baseCh = tempPin.toCharArray();
		String tempText1;
		String tempText2;
		String tempText3;
		String tempText4;
		// Only a four-character TEMP_PIN is split. Anything else yields empty expected digits.
		if(baseCh.length == 4) {
			tempText1 = String.valueOf(baseCh[0]);
			tempText2 = String.valueOf(baseCh[1]);
			tempText3 = String.valueOf(baseCh[2]);
			tempText4 = String.valueOf(baseCh[3]);
		}
		else {
			tempText1 = "";
			tempText2 = "";
			tempText3 = "";
			tempText4 = "";
		}
		if (tempText[0] == "" && tempText[0] == "" && tempText[0] == "" && tempText[0] == ""){
			tempText[0]=tempText1;
			tempText[1]=tempText2;
			tempText[2]=tempText3;
			tempText[3]=tempText4;
		}
		// Each digit is compared in order, so "1234" against a second entry of 1, 2, 4 and 3 fails
		// at the third digit.
		if ((tempText[0].equals(pin1)) && (tempText[1].equals(pin2)) && (tempText[2].equals(pin3)) && (tempText[3].equals(pin4))){
			if (mode==1) { getSharedPreferences("prefFile", MODE_PRIVATE).edit().putBoolean("CH_PIN_2", false).commit(); }
			getSharedPreferences("prefFile", MODE_PRIVATE).edit().remove("TEMP_PIN").commit();
			savePincodeAndExit();
		}
		else{
			Toast toast = Toast.makeText(getBaseContext(), R.string.pincode_pinMismatch, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
			clearBoxes();
			// After a mismatch, confirmingPinCode is already false, so the next full entry refills
			// tempText and asks for the repeat again. For a change, enterNewPin stays true, and
			// CH_PIN_1 makes a recreated activity ask for the new PIN rather than the old one.
			if (mode==2) {
				PinHeader.setText(R.string.pincode_type);
			}
			else {
				PinHeader.setText(R.string.pincode_type_new);
				getSharedPreferences("prefFile", MODE_PRIVATE).edit().putBoolean("CH_PIN_1", true).commit();
				getSharedPreferences("prefFile", MODE_PRIVATE).edit().putBoolean("CH_PIN_2", false).commit();
				getSharedPreferences("prefFile", MODE_PRIVATE).edit().remove("TEMP_PIN").commit();
			}
		}
	}
	
	/**
	 * Sends RESULT_OK with "stored" or "removed" in the result extra, marks the app status and
	 * closes.
	 */
	protected void pinCodeEnd(boolean isSetting){
		Intent i = new Intent();
		if (isSetting){
			Toast.makeText(getBaseContext(), R.string.pincode_pinSaved, Toast.LENGTH_SHORT).show();
			i.putExtra("result","stored");
		}
		else{
			Toast.makeText(getBaseContext(), R.string.pincode_pinRemoved, Toast.LENGTH_SHORT).show();
			i.putExtra("result","removed");
		}
		setResult(RESULT_OK, i);
		isLogged.setAppStatus(true);
		finish();
	}
	
	/**
	 * Joins the confirmed digits, writes them through the adapter, then turns the switch on before
	 * pinCodeEnd reports "stored".
	 */
	protected void savePincodeAndExit(){
		android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		String pincode = tempText[0]+tempText[1]+tempText[2]+tempText[3];
		db.open();
		db.setPasswordValue(pincode);
		db.close();
		editor.putBoolean("switch_pincode", true); //activate pincode
		editor.commit();
		pinCodeEnd(true); }
	
	/**
	 * Clearing fires the watchers with empty text, so focus does not move until it is put back on
	 * Text1.
	 */
	protected void clearBoxes(){
		Text1.setText("");
		Text2.setText("");
		Text3.setText("");
		Text4.setText("");
		Text1.requestFocus();
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		if(calling_activity == 1){
			isLogged.setAppStatus(true);
			getSharedPreferences("prefFile", MODE_PRIVATE).edit().putBoolean("CH_PIN_1", false).commit();
			getSharedPreferences("prefFile", MODE_PRIVATE).edit().putBoolean("CH_PIN_2", false).commit();
			finish(); }
		else {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startActivity(startMain);
	    }
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    if (!isChangingConfigurations()) { //skip when stopped by a configuration change
	    isLogged.setLockStatus(true);
	    isLogged.setAppStatus(false);
	    finish();
	    }
	}
	
}
