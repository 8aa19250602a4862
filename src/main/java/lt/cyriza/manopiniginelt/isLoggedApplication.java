/*
 * Holds app-wide settings for the activities: it applies the saved locale on attach and on
 * configuration change, fixes orientation by device size, keeps the IN_APP and LOCK flags in a
 * private preferences file, and gives the short date pattern that activities use both to show and
 * to parse dates. Activities set IN_APP true before moving to another screen, and onStop sets LOCK
 * true and IN_APP false, so onStart asks for the PIN only after leaving the app.
 */
package lt.cyriza.manopiniginelt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class isLoggedApplication extends Application{

	public static final String PREFERENCE_FILENAME = "prefFile";
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);

		LocaleManager.setLocale(this);
	}
	
	@Override
	protected void attachBaseContext(Context base){
		super.attachBaseContext(base);

		LocaleManager.setLocale(base);
	}
	
	//Method for initializing of the Orientation change
	public void initializeOrientation(Activity activity){
		boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
		if (tabletSize){
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	//Methods for reading and setting the app and lock status of the App
	public void setAppStatus(boolean status){
		getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE).edit().putBoolean("IN_APP", status).commit();
	}
	
	public boolean getAppStatus(){
		return getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE).getBoolean("IN_APP", false);
	}
	
	public void setLockStatus(boolean status){
		getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE).edit().putBoolean("LOCK", status).commit();
	}
	
	public boolean getLockStatus(){
		// LOCK defaults to true and IN_APP to false, so with nothing stored yet the PIN check in
		// onStart runs.
		return getSharedPreferences(PREFERENCE_FILENAME, Context.MODE_PRIVATE).getBoolean("LOCK", true);
	}
	
	//Method for reading the system short date pattern:
	public String getSystemDatePattern(){
		// The device locale is read from system resources, so the pattern follows device settings.
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Resources.getSystem().getConfiguration().locale);
		SimpleDateFormat simpleDateFormat =(SimpleDateFormat)dateFormat;
		String sdPattern = simpleDateFormat.toLocalizedPattern();
		if(sdPattern.equals("")){
			sdPattern = "y-MM-dd";
		}
		return sdPattern;
	}
	
}
