/*
 * Robolectric tests that drive the settings screens as a user would and check both what is shown
 * and what is stored. Small helpers wrap the navigation: opening settings from the dashboard menu,
 * pressing Up, opening PIN settings and switching a PIN on. Other helpers read the screen: the
 * preference fragment, the PIN prompt header and dashboard summary rows. The screens share state
 * through the default SharedPreferences and the DBAdapter database, so tests that write there
 * rebuild an activity before reading the result. Lifecycle steps are driven by hand with
 * ActivityController to reproduce leaving and returning to a screen.
 */
package lt.cyriza.manopiniginelt;

import static lt.cyriza.manopiniginelt.JobSteps.clickPreference;
import static lt.cyriza.manopiniginelt.JobSteps.firstStart;
import static lt.cyriza.manopiniginelt.JobSteps.follow;
import static lt.cyriza.manopiniginelt.JobSteps.storedPin;
import static lt.cyriza.manopiniginelt.JobSteps.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jakewharton.processphoenix.ProcessPhoenix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Each test starts from firstStart and moves between screens by following the activity the
 * previous screen started.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPinJobsTest {

    /** The real item of the screen's toolbar menu. */
    private static MenuItem item(Activity a, int id) {
        // Runs queued main-thread work first, so that the toolbar menu is looked up only after
        // that work has run.
        ShadowLooper.idleMainLooper();
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /**
     * Selects the Settings menu item on the dashboard's own toolbar and follows the settings
     * screen it starts.
     */
    private static PrefsActivity settings(MainActivity main) {
        main.onOptionsItemSelected(item(main, R.id.action_settings));
        return follow(main, PrefsActivity.class);
    }

    private static PreferenceFragment fragment(Activity a) {
        // The cast assumes the settings screens host a PreferenceFragment in pref_container; the
        // tests use the result to look up preferences by key.
        return (PreferenceFragment) a.getFragmentManager().findFragmentById(R.id.pref_container);
    }

    private static void up(Activity a) {
        // Clicks each ImageButton child of the toolbar, which is where the navigation (Up) button
        // sits; callers then follow the screen that the click started.
        Toolbar bar = a.findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
    }

    private static String header(PinCodeActivity pin) {
        // The prompt's header tells which step of a PIN flow is active, e.g. "Enter current PIN
        // code" or "Repeat new PIN code".
        return ((TextView) pin.findViewById(R.id.pinHdr)).getText().toString();
    }

    /** The settings' PIN row opens the PIN settings. */
    private static PinCodeSettingsActivity pinSettings(PrefsActivity prefs) {
        // The row's key is passOnPref, the same key as the checkbox that later tests read back.
        clickPreference(prefs, "passOnPref");
        return follow(prefs, PinCodeSettingsActivity.class);
    }

    /** Switched on in the PIN settings with the PIN typed twice. */
    private static PinCodeSettingsActivity setPin(PinCodeSettingsActivity pinSettings, String code) {
        clickPreference(pinSettings, "switch_pincode");
        PinCodeActivity pin = follow(pinSettings, PinCodeActivity.class);
        // The code is typed twice in one stream, so "1357" becomes "13571357": the first entry and
        // then the repeat.
        typePin(pin, code + code);
        // Robolectric does not return a finished activity's result by itself, so the PIN screen's
        // result code and intent are handed back to pinSettings here, as onActivityResult would
        // receive them.
        shadowOf(pinSettings).receiveResult(new Intent(pinSettings, PinCodeActivity.class),
                shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        return pinSettings;
    }

    private static SharedPreferences prefs() {
        // The switch_pincode and passOnPref flags live in the application's default preferences,
        // which the tests read and write directly.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static DBAdapter db() {
        // Returns an opened adapter; each caller closes it once done.
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    private static String summaryRow(MainActivity main, int row) {
        ListView summary = main.findViewById(R.id.listview_main1);
        // The row view is built straight from the adapter with no view to reuse. The two texts are
        // trimmed and joined with " | ", e.g. "Expenses this month | 0.00 €". In these tests row 0
        // is income, row 1 expenses and row 2 balance.
        View v = summary.getAdapter().getView(row, null, summary);
        return ((TextView) v.findViewById(R.id.FirstText)).getText().toString().trim() + " | "
                + ((TextView) v.findViewById(R.id.SecondText)).getText().toString().trim();
    }

    @Test
    public void settingsShowToolbarAboveListVersionChangelogAboutAndUpReturnsToDashboard() {
        PrefsActivity prefs = settings(firstStart());
        ShadowLooper.idleMainLooper();
        int[] bar = new int[2], list = new int[2];
        Toolbar toolbar = prefs.findViewById(R.id.toolbar);
        toolbar.getLocationInWindow(bar);
        fragment(prefs).getView().findViewById(android.R.id.list).getLocationInWindow(list);
        assertTrue(toolbar.getHeight() > 0);
        // The list's top edge must lie at or below the toolbar's bottom edge (toolbar top plus
        // height), so the list starts beneath the toolbar and is not covered by it.
        assertTrue(list[1] >= bar[1] + toolbar.getHeight());
        assertEquals("Settings", toolbar.getTitle().toString());
        assertEquals("4.1.0 (db: 9)", fragment(prefs).findPreference("version").getSummary().toString());

        clickPreference(prefs, "changelog");
        AlertDialog log = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("What's new in 4.1.0", shadowOf(log).getTitle().toString());
        // The changelog dialog's view is a WebView, and its HTML is read from the last
        // loadDataWithBaseURL call the shadow recorded.
        String html = shadowOf((WebView) shadowOf(log).getView()).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Version: 4.1.0") && html.contains("<li>Optional PIN code protection.</li>"));
        log.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        clickPreference(prefs, "about");
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About", shadowOf(about).getTitle().toString());
        ViewGroup aboutView = (ViewGroup) shadowOf(about).getView();
        // The about text is expected in the second child of the dialog's view.
        assertEquals(prefs.getString(R.string.label_about_text), ((TextView) aboutView.getChildAt(1)).getText().toString());
        about.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        up(prefs);
        // Up from settings must start the dashboard; follow checks that the next screen is a
        // MainActivity.
        follow(prefs, MainActivity.class);
    }

    @Test
    public void includeTransfersChangesDashboardMonthlyTotals() {
        MainActivity main = firstStart();
        DBAdapter db = db();
        int a = db.getDefaultBudget();
        long b = db.insertBudget("Savings", "0", db.getDefaultCurrency(), "1");
        // Today's date in the yyyy-MM-dd form puts both transfers in the current month, which is
        // the period the summary rows cover.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Two transfers of 20 go in opposite directions between the default budget and the new
        // Savings budget. With transfers excluded, the month shows no expenses.
        db.insertTransfer("20", "", today, "10:00", a, b, "4");
        db.insertTransfer("20", "", today, "10:00", b, a, "3");
        db.close();
        // The dashboard is built again so that its summary reads the rows written after
        // firstStart.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Expenses this month | 0.00 €", summaryRow(main, 1));

        PrefsActivity prefs = settings(main);
        clickPreference(prefs, "includeTransactions");
        assertTrue(((CheckBoxPreference) fragment(prefs).findPreference("includeTransactions")).isChecked());
        up(prefs);
        main = follow(prefs, MainActivity.class);
        // After the preference is ticked, the same data yields 20.00 of expenses and a balance of
        // -20.00.
        assertEquals("Expenses this month | 20.00 €", summaryRow(main, 1));
        assertEquals("Balance this month | -20.00 €", summaryRow(main, 2));
    }

    @Test
    public void pinCheckboxFollowsPinSwitchedOnInPinSettings() {
        MainActivity main = firstStart();
        main.onOptionsItemSelected(item(main, R.id.action_settings));
        // Built from the intent the dashboard started, with a controller kept so that the settings
        // screen can be stopped and restarted later in the test.
        ActivityController<PrefsActivity> c = Robolectric.buildActivity(PrefsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        CheckBoxPreference box = (CheckBoxPreference) fragment(c.get()).findPreference("passOnPref");
        PinCodeSettingsActivity pinSettings = pinSettings(c.get());
        assertFalse(box.isChecked());
        // Stopping settings while PIN settings is in front, then restarting it, mirrors a return
        // from PIN settings. The checkbox is expected to be updated from the stored state on that
        // return.
        c.pause().stop();
        setPin(pinSettings, "1357").onBackPressed();
        c.restart().start().resume();
        assertTrue(box.isChecked());
        // No screen is started on return, so no PIN prompt appears on top of settings.
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void storagePermissionAnswerReachesTheSettingsFragment() {
        PrefsActivity prefs = settings(firstStart());
        // The permission answer is given to the activity, yet the expected dialog text shows that
        // the answer reaches the settings fragment.
        prefs.onRequestPermissionsResult(112, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(prefs.getString(R.string.text_backupAccessAllowed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void defaultCurrencyShowsSymbolIsSavedAndUsedByAllView() {
        // The adapter is opened before firstStart, and the Savings budget is added before the
        // dashboard is rebuilt.
        DBAdapter db = db();
        firstStart();
        db.insertBudget("Savings", "0", db.getDefaultCurrency(), "1");
        db.close();
        PrefsActivity prefs = settings(Robolectric.buildActivity(MainActivity.class).setup().get());
        clickPreference(prefs, "currency_control");
        CurrencyManagerActivity cur = follow(prefs, CurrencyManagerActivity.class);
        TextView symbol = cur.findViewById(R.id.currencySymbol);
        assertEquals("€", symbol.getText().toString());
        Spinner spinner = cur.findViewById(R.id.spinnerCurrManager);
        int usd = 0;
        while (!spinner.getAdapter().getItem(usd).equals("USD US Dollar")) usd++;
        spinner.setSelection(usd);
        ShadowLooper.idleMainLooper();
        // The expected symbol comes from java.util.Currency for the default locale, so the test
        // matches whatever symbol the platform gives for USD.
        String dollar = Currency.getInstance("USD").getSymbol();
        assertEquals(dollar, symbol.getText().toString());

        // Saving the choice from the menu shows a confirmation toast and returns to the settings
        // screen.
        cur.onOptionsItemSelected(item(cur, R.id.itemAddIcon));
        assertEquals(cur.getString(R.string.text_CurrencyChanged), ShadowToast.getTextOfLatestToast());
        prefs = follow(cur, PrefsActivity.class);
        up(prefs);
        MainActivity main = follow(prefs, MainActivity.class);
        Spinner budgets = main.findViewById(R.id.spinnerMain);
        // With two budgets in the dashboard spinner, position 2 is the all-budgets entry, which
        // shows the new default currency.
        assertEquals("All budgets (USD)", budgets.getAdapter().getItem(2).toString());
        budgets.setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals("Income this month | 0.00 " + dollar, summaryRow(main, 0));
        assertEquals("0.00 " + dollar, ((TextView) main.findViewById(R.id.textTotalBudget)).getText().toString());
    }

    private static MainActivity chooseLanguage(PrefsActivity prefs, int position) {
        // Picks the language at a spinner position and saves it. Position 0 gives Lithuanian
        // (stored locale 1), and position 1 gives English (stored locale 2).
        clickPreference(prefs, "language_control");
        LanguageManagerActivity lang = follow(prefs, LanguageManagerActivity.class);
        ((Spinner) lang.findViewById(R.id.spinnerLangManager)).setSelection(position);
        ShadowLooper.idleMainLooper();
        lang.onOptionsItemSelected(item(lang, R.id.itemAddIcon));
        // Saving restarts the app through ProcessPhoenix, so the next started screen is the
        // Phoenix activity, not the dashboard.
        Intent phoenix = shadowOf(lang).getNextStartedActivity();
        assertEquals(ProcessPhoenix.class.getName(), phoenix.getComponent().getClassName());
        ArrayList<Intent> restart = phoenix.getParcelableArrayListExtra("phoenix_restart_intents");
        assertEquals(MainActivity.class.getName(), restart.get(0).getComponent().getClassName());
        // The first restart intent targets MainActivity. It is launched directly here to stand for
        // the fresh start after the restart.
        return Robolectric.buildActivity(MainActivity.class, restart.get(0)).setup().get();
    }

    @Test
    public void choosingLithuanianRestartsIntoLithuanianDashboardAndSettings() {
        MainActivity main = chooseLanguage(settings(firstStart()), 0);
        DBAdapter db = db();
        assertEquals(1, db.getDefaultLocale());
        db.close();
        // Lithuanian text also brings Lithuanian number formatting, with a comma as the decimal
        // separator.
        assertEquals("Šio mėnesio pajamos | 0,00 €", summaryRow(main, 0));
        PrefsActivity prefs = settings(main);
        assertEquals("Nustatymai", ((Toolbar) prefs.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Kalba", fragment(prefs).findPreference("language_control").getTitle().toString());
    }

    /**
     * Lithuanian stored by an earlier run and the app started afresh, as after the restart (the JVM
     * cannot die as the process does, and a second switch in one test would meet the resources the
     * first switch's updateConfiguration changed in place): choosing English brings English back.
     */
    @Test
    public void choosingEnglishBringsEnglishBack() {
        firstStart();
        DBAdapter db = db();
        // Stores Lithuanian as the chosen language before the app is started again through
        // InitActivity.
        db.setDefaultLocale(1);
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // Lets delayed main-thread work of up to one second run, after which InitActivity has
        // started the dashboard.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MainActivity main = follow(init, MainActivity.class);
        assertEquals("Šio mėnesio pajamos | 0,00 €", summaryRow(main, 0));
        main = chooseLanguage(settings(main), 1);
        // The adapter opened before the switch is still open and reads the new value, 2, for
        // English.
        assertEquals(2, db.getDefaultLocale());
        db.close();
        assertEquals("Income this month | 0.00 €", summaryRow(main, 0));
        assertEquals("Settings", ((Toolbar) settings(main).findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void pinIsChangedWithOldThenNewTwice() {
        PinCodeSettingsActivity pinSettings = setPin(pinSettings(settings(firstStart())), "1234");
        // Changing a PIN runs three prompts in order: current, new and repeat. The header is
        // checked after each step.
        clickPreference(pinSettings, "change_pincode");
        PinCodeActivity pin = follow(pinSettings, PinCodeActivity.class);
        assertEquals("Enter current PIN code", header(pin));
        typePin(pin, "1234");
        assertEquals("Enter new PIN code", header(pin));
        typePin(pin, "5678");
        assertEquals("Repeat new PIN code", header(pin));
        typePin(pin, "5678");
        // Only after the repeat matches is the new PIN stored, confirmed by a toast and the prompt
        // closed.
        assertEquals("5678", storedPin());
        assertEquals("PIN code saved", ShadowToast.getTextOfLatestToast());
        assertTrue(pin.isFinishing());
    }

    @Test
    public void mismatchedNewPinIsRefused() {
        PinCodeSettingsActivity pinSettings = setPin(pinSettings(settings(firstStart())), "1234");
        clickPreference(pinSettings, "change_pincode");
        PinCodeActivity pin = follow(pinSettings, PinCodeActivity.class);
        // Everything is sent in one stream: "1234" is accepted as the current PIN, "5678" as the
        // new one, and "8765" fails the repeat.
        typePin(pin, "1234" + "5678" + "8765");
        assertEquals("The PIN codes do not match", ShadowToast.getTextOfLatestToast());
        // After a mismatch the flow goes back to asking for the new PIN, while the old PIN stays
        // stored and the prompt stays open.
        assertEquals("Enter new PIN code", header(pin));
        assertEquals("1234", storedPin());
        assertFalse(pin.isFinishing());
    }

    @Test
    public void pinIsRemovedInPinSettings() {
        PinCodeSettingsActivity pinSettings = setPin(pinSettings(settings(firstStart())), "1234");
        Preference change = fragment(pinSettings).findPreference("change_pincode");
        assertEquals("Turn off PIN code", fragment(pinSettings).findPreference("switch_pincode").getTitle().toString());
        assertTrue(change.isEnabled());
        // With a PIN set, the switch asks only for the current PIN, here one entry of "1234".
        clickPreference(pinSettings, "switch_pincode");
        PinCodeActivity pin = follow(pinSettings, PinCodeActivity.class);
        typePin(pin, "1234");
        assertEquals("PIN code removed", ShadowToast.getTextOfLatestToast());
        // The result is handed back as in setPin, so that PIN settings can update its switch and
        // the change row.
        shadowOf(pinSettings).receiveResult(new Intent(pinSettings, PinCodeActivity.class),
                shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        // The default passed is true, so reading false proves the flag was stored as false and not
        // just absent.
        assertFalse(prefs().getBoolean("switch_pincode", true));
        assertEquals("Turn on PIN code", fragment(pinSettings).findPreference("switch_pincode").getTitle().toString());
        assertFalse(change.isEnabled());
    }

    @Test
    public void returningToTheDashboardAsksForPinRefusesWrongOneAndOpensWithRightOne() {
        setPin(pinSettings(settings(firstStart())), "2468");
        // A second dashboard is built after the PIN is set. Its first start does not ask for the
        // PIN, as the assertNull below checks.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        c.pause().stop();
        // Returning to the stopped dashboard is what starts the PIN prompt.
        c.restart().start().resume();
        PinCodeActivity pin = follow(c.get(), PinCodeActivity.class);
        assertEquals("Enter PIN code", header(pin));
        // A wrong code shows a toast and leaves the prompt open. The right code closes it and sets
        // the application's status to true.
        typePin(pin, "1111");
        assertEquals("Wrong PIN code", ShadowToast.getTextOfLatestToast());
        assertFalse(pin.isFinishing());
        typePin(pin, "2468");
        assertTrue(pin.isFinishing());
        assertTrue(((isLoggedApplication) pin.getApplication()).getAppStatus());
    }

    @Test
    public void pinSwitchWithNoStoredPinTurnsItselfOff() {
        MainActivity main = firstStart();
        main.onOptionsItemSelected(item(main, R.id.action_settings));
        ActivityController<PrefsActivity> c = Robolectric.buildActivity(PrefsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // The switch on with no PIN stored (e.g. preferences restored apart from the database).
        prefs().edit().putBoolean("switch_pincode", true).putBoolean("passOnPref", true).commit();
        CheckBoxPreference box = (CheckBoxPreference) fragment(c.get()).findPreference("passOnPref");
        assertTrue(box.isChecked());
        c.pause().stop();
        // On return, settings finds the switch on but no PIN. It turns the flag off and unticks
        // the checkbox, and starts no PIN prompt.
        c.restart().start().resume();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        assertFalse(prefs().getBoolean("switch_pincode", true));
        assertFalse(box.isChecked());
    }
}
