/*
 * Drives the calculator dialog that the expense screen's amount field opens, under Robolectric.
 * openCalculator walks from the dashboard's add button into a new expense screen and returns the
 * newest alert dialog. press clicks the given keys in the order given. The tests read the
 * calculator's display after a sum, after a division by zero and after a dot typed over a zero
 * result, and check that the insert key copies the display into the expense field.
 */
package lt.cyriza.manopiniginelt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorJobsTest {

    /** Dashboard, expense button, and the calculator the amount field opens. */
    private AlertDialog openCalculator(ExpenseActivity[] screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The one-element array works as an out parameter, so the caller gets both the dialog and
        // the expense screen that the insert key writes into.
        screen[0] = Robolectric.buildActivity(ExpenseActivity.class, next).setup().get();
        // Runs the work queued on the main thread, so a dialog shown through a post already exists
        // when the latest one is read.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog calc, int... keys) {
        for (int key : keys) calc.findViewById(key).performClick();
    }

    @Test
    public void addsTwoAmountsAndInsertsTheSumIntoTheExpense() {
        ExpenseActivity[] screen = new ExpenseActivity[1];
        AlertDialog calc = openCalculator(screen);
        // Keys 12.5 + 7.5 then equals: 12.5 + 7.5 = 20, and the display shows it with two decimals
        // as "20.00".
        press(calc, R.id.button1, R.id.button2, R.id.buttonDot, R.id.button5, R.id.buttonPlus,
                R.id.button7, R.id.buttonDot, R.id.button5, R.id.buttonEqual);
        assertEquals("20.00", ((EditText) calc.findViewById(R.id.txt1)).getText().toString());

        press(calc, R.id.buttonInsert);
        assertEquals("20.00", ((EditText) screen[0].findViewById(R.id.editExpense1)).getText().toString());
    }

    @Test
    public void divisionByZeroShowsTheErrorInsteadOfAValue() {
        ExpenseActivity[] screen = new ExpenseActivity[1];
        AlertDialog calc = openCalculator(screen);
        press(calc, R.id.button8, R.id.buttonDivision, R.id.button0, R.id.buttonEqual);
        assertEquals(screen[0].getString(R.string.text_calcInfinityError), ShadowToast.getTextOfLatestToast());
        // After the error toast the display is reset to "0" rather than keeping the infinite
        // result.
        assertEquals("0", ((EditText) calc.findViewById(R.id.txt1)).getText().toString());
    }

    @Test
    public void dotAfterAZeroResultStartsADecimalThatTheNextDigitExtends() {
        AlertDialog calc = openCalculator(new ExpenseActivity[1]);
        // 0 / 5 = 0 shows "0"; the dot then starts "0." and the digit makes "0.5" instead of a
        // fresh entry.
        press(calc, R.id.button0, R.id.buttonDivision, R.id.button5, R.id.buttonEqual, R.id.buttonDot, R.id.button5);
        assertEquals("0.5", ((EditText) calc.findViewById(R.id.txt1)).getText().toString());
    }
}
