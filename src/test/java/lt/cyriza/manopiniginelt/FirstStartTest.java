/*
 * Drives a fresh install through the first-run setup dialog and checks what it leaves behind. The
 * first test answers the dialog with its negative button and follows the started intent into the
 * dashboard. It then reads the database through its own DBAdapter to compare the seeded category
 * counts with the resource arrays, and reads the dashboard's spinner and summary list. The second
 * test runs under a Lithuanian locale and checks only the dialog's title and language
 * preselection.
 */
package lt.cyriza.manopiniginelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void firstStartSeedsOneBudgetAndShowsItWithZeroTotals() {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button is the one that completes setup here; the test then expects the
        // splash to finish and hand over to MainActivity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work the click posted, so the started intent exists before it is read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(init.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();

        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        try {
            assertEquals(0, db.checkBudgetDB());
            int budget = db.getDefaultBudget();
            String[] groups = main.getResources().getStringArray(R.array.initGroups);
            // Category type 2 rows are expected to match the initGroups array one for one, and
            // type 1 rows the initIncCat array.
            try (Cursor c = db.getCategories(budget, 2)) {
                assertEquals(groups.length, c.getCount());
            }
            try (Cursor c = db.getCategories(budget, 1)) {
                assertEquals(main.getResources().getStringArray(R.array.initIncCat).length, c.getCount());
            }
        } finally {
            db.close();
        }
        Spinner spinner = main.findViewById(R.id.spinnerMain);
        assertEquals(1, spinner.getCount());
        ListView summary = main.findViewById(R.id.listview_main1);
        // Three summary rows; row 0 is the income line, which starts at zero.
        assertEquals(3, summary.getAdapter().getCount());
        String income = ((TextView) summary.getAdapter().getView(0, null, summary).findViewById(R.id.SecondText)).getText().toString();
        // Both decimal separators are accepted, so the check holds whichever locale formats the
        // amount.
        assertTrue(income, income.trim().startsWith("0.00") || income.trim().startsWith("0,00"));
    }

    @Test
    @Config(qualifiers = "lt-rLT")
    public void lithuanianDeviceGetsTheSetupInLithuanianWithLithuanianPreselected() {
        Robolectric.buildActivity(InitActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Pradiniai nustatymai", shadowOf(dialog).getTitle().toString());
        // Position 0 of the language spinner is the preselected entry under the lt-rLT qualifier.
        assertEquals(0, ((Spinner) dialog.findViewById(R.id.spinnerLanguage)).getSelectedItemPosition());
    }
}
