package lt.cyriza.manopiniginelt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Steps the job tests share: the first start, following a started screen, and the user's taps. */
final class JobSteps {

    /**
     * The index is the digit itself, so DIGITS[k - '0'] maps a character to its key. Any character
     * other than 0-9 indexes out of range.
     */
    private static final int[] DIGITS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3,
            R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    private JobSteps() {
    }

    /** First run: the setup dialog answered with its preselected choices, then the dashboard. */
    static MainActivity firstStart() {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        return follow(init, MainActivity.class);
    }

    /** Starts the screen the given one started, which must be of this class. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Robolectric's getNextStartedActivity takes the intent off the queue. A second call
        // returns the next started screen, or null.
        return start(screen, shadowOf(from).getNextStartedActivity());
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // The class is checked before building, so a wrong target fails here and not inside
        // setup().
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** Taps the row of the preference with this key in a settings screen's list. */
    static void clickPreference(Activity settings, String key) {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.pref_container);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched on their Preference key. The key passed in must be non-null.
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no row in the list has the key.
        throw new AssertionError("no row " + key);
    }

    /** Types a number on the calculator that a tap on this field opens, then Insert. */
    static void calc(EditText field, String keys) {
        // The tap opens the calculator dialog. Its root view is reached through txt1 because the
        // keys live in that dialog, not in the activity.
        field.performClick();
        View calc = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt1).getRootView();
        // Clear comes first so the typed keys replace the field's value rather than append to it.
        calc.findViewById(R.id.buttonClear).performClick();
        for (char k : keys.toCharArray()) {
            calc.findViewById(k == '.' ? R.id.buttonDot : DIGITS[k - '0']).performClick();
        }
        calc.findViewById(R.id.buttonInsert).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void typePin(PinCodeActivity pin, String code) {
        // Accepts digits only. The looper is not idled, so the PIN screen has to react to each tap
        // synchronously.
        for (char c : code.toCharArray()) pin.findViewById(DIGITS[c - '0']).performClick();
    }

    /**
     * Uses a separate adapter, which is closed even if the read throws.
     */
    static String storedPin() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        try {
            return db.getPasswordValue();
        } finally {
            db.close();
        }
    }
}
