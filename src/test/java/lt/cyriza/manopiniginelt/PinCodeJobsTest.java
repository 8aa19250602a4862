/*
 * Opens the PIN screen directly with intents and checks how it saves, refuses or accepts a PIN.
 * Digits are tapped through JobSteps.typePin, and the outcome is read from the header text, the
 * latest toast, the PIN stored in the database, the switch_pincode preference and whether the
 * screen is finishing. Two tests start the screen with the extras used to switch the PIN on; the
 * third starts it with no extras after storing a PIN and turning the switch on, as a lock screen
 * would meet it.
 */
package lt.cyriza.manopiniginelt;

import static lt.cyriza.manopiniginelt.JobSteps.storedPin;
import static lt.cyriza.manopiniginelt.JobSteps.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PinCodeJobsTest {

    /** The PIN screen as the PIN settings start it to switch the PIN on. */
    private static PinCodeActivity openToSetPin() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PinCodeActivity.class);
        // Both extras must be set together for the screen to ask for a new PIN twice.
        i.putExtra("calling_activity", 1);
        i.putExtra("pin_action", 1);
        return Robolectric.buildActivity(PinCodeActivity.class, i).setup().get();
    }

    @Test
    public void pinTypedTwiceAlikeIsStoredAndSwitchedOn() {
        PinCodeActivity pin = openToSetPin();
        TextView header = pin.findViewById(R.id.pinHdr);
        // The header starts on the type prompt and, after four digits, changes to the repeat
        // prompt.
        assertEquals(pin.getString(R.string.pincode_type), header.getText().toString());
        typePin(pin, "2580");
        assertEquals(pin.getString(R.string.pincode_repeat), header.getText().toString());
        typePin(pin, "2580");

        // Only after the second matching entry are the PIN saved, the switch turned on, a toast
        // shown and the screen finished.
        assertEquals("2580", storedPin());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(pin).getBoolean("switch_pincode", false));
        assertEquals(pin.getString(R.string.pincode_pinSaved), ShadowToast.getTextOfLatestToast());
        assertTrue(pin.isFinishing());
    }

    @Test
    public void twoDifferentPinsAreRefused() {
        PinCodeActivity pin = openToSetPin();
        typePin(pin, "1234");
        typePin(pin, "4321");

        // On mismatch the header goes back to the first prompt, nothing is stored, the switch
        // stays off and the screen stays open for another try.
        assertEquals(pin.getString(R.string.pincode_pinMismatch), ShadowToast.getTextOfLatestToast());
        assertEquals(pin.getString(R.string.pincode_type), ((TextView) pin.findViewById(R.id.pinHdr)).getText().toString());
        assertEquals("", storedPin());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(pin).getBoolean("switch_pincode", false));
        assertFalse(pin.isFinishing());
    }

    @Test
    public void pinScreenStartedWithoutACallerUnlocksWithTheRightPinAndKeepsItOn() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        db.setPasswordValue("2580");
        // The database is closed before the screen opens its own connection.
        db.close();
        // commit writes synchronously, so the screen sees the switch on when it is built just
        // after.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("switch_pincode", true).commit();
        PinCodeActivity pin = Robolectric.buildActivity(PinCodeActivity.class).setup().get();
        typePin(pin, "2580");

        // The right PIN finishes the screen and marks the application as logged in, while the
        // switch stays on.
        assertTrue(pin.isFinishing());
        assertTrue(((isLoggedApplication) pin.getApplication()).getAppStatus());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(pin).getBoolean("switch_pincode", false));
    }
}
