package lt.cyriza.manopiniginelt;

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

    private static final int[] DIGITS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3,
            R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    /** The PIN screen as the PIN settings start it to switch the PIN on. */
    private static PinCodeActivity openToSetPin() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PinCodeActivity.class);
        i.putExtra("calling_activity", 1);
        i.putExtra("pin_action", 1);
        return Robolectric.buildActivity(PinCodeActivity.class, i).setup().get();
    }

    private static void type(PinCodeActivity pin, String code) {
        for (char c : code.toCharArray()) pin.findViewById(DIGITS[c - '0']).performClick();
    }

    private static String storedPin() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        try {
            return db.getPasswordValue();
        } finally {
            db.close();
        }
    }

    @Test
    public void pinTypedTwiceAlikeIsStoredAndSwitchedOn() {
        PinCodeActivity pin = openToSetPin();
        TextView header = pin.findViewById(R.id.pinHdr);
        assertEquals(pin.getString(R.string.pincode_type), header.getText().toString());
        type(pin, "2580");
        assertEquals(pin.getString(R.string.pincode_repeat), header.getText().toString());
        type(pin, "2580");

        assertEquals("2580", storedPin());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(pin).getBoolean("switch_pincode", false));
        assertEquals(pin.getString(R.string.pincode_pinSaved), ShadowToast.getTextOfLatestToast());
        assertTrue(pin.isFinishing());
    }

    @Test
    public void twoDifferentPinsAreRefused() {
        PinCodeActivity pin = openToSetPin();
        type(pin, "1234");
        type(pin, "4321");

        assertEquals(pin.getString(R.string.pincode_pinMismatch), ShadowToast.getTextOfLatestToast());
        assertEquals(pin.getString(R.string.pincode_type), ((TextView) pin.findViewById(R.id.pinHdr)).getText().toString());
        assertEquals("", storedPin());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(pin).getBoolean("switch_pincode", false));
        assertFalse(pin.isFinishing());
    }
}
