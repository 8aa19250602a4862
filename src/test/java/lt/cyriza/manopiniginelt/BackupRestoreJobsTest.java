/*
 * Runs the settings backup and restore end to end against a document provider kept in a temporary
 * folder. Each test goes through the first start, adds an expense, and opens settings from the
 * dashboard. Then it answers the confirm dialog and the system picker as a user would. Results are
 * checked through the alert message, the files in the folder, the database bytes and the
 * dashboard's log list. The provider's static folder and readOnly flag are reset before each test,
 * because they outlive a single test.
 */
package lt.cyriza.manopiniginelt;

import static lt.cyriza.manopiniginelt.JobSteps.clickPreference;
import static lt.cyriza.manopiniginelt.JobSteps.firstStart;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreJobsTest {

    /**
     * This same folder is what the document provider serves as its root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so openSettings can pause and stop the dashboard once settings are open.
     */
    private ActivityController<MainActivity> mainController;

    @Before
    public void deviceWithDocumentProvider() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BackupTestDocuments.folder = tmp.getRoot();
        // readOnly is static and survives between tests, so it is cleared here.
        BackupTestDocuments.readOnly = false;
        ProviderInfo info = new ProviderInfo();
        info.authority = BackupTestDocuments.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = "android.permission.MANAGE_DOCUMENTS";
        // Creating the provider with this info registers its authority, so picked URIs resolve to
        // it.
        Robolectric.buildContentProvider(BackupTestDocuments.class).create(info);
    }

    /** First run through InitActivity's dialog, then the dashboard, with one expense in the default budget. */
    private MainActivity firstStartWithExpense(String desc) {
        MainActivity main = firstStart();
        DBAdapter db = new DBAdapter(main).open();
        int budget = db.getDefaultBudget();
        // The first category from getCategories with type 3 is used for the expense.
        try (Cursor c = db.getCategories(budget, 3)) {
            c.moveToFirst();
            db.insertExpense("12.5", desc, c.getInt(0), "2024-03-05", "12:30", budget);
        }
        db.close();
        // The dashboard is built again after the insert so it reads the new expense.
        mainController = Robolectric.buildActivity(MainActivity.class, new Intent(main, MainActivity.class)).setup();
        return mainController.get();
    }

    private PrefsActivity openSettings(MainActivity main) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Intent next = shadowOf(main).getNextStartedActivity();
        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class, next).setup().get();
        mainController.pause().stop();
        return prefs;
    }

    /** Answers the picker the fragment started, as the system would, and returns the picker's action. */
    private static String pick(PrefsActivity prefs, Uri chosen) {
        // Takes the picker intent the fragment started and returns the chosen URI as an OK result.
        ShadowActivity.IntentForResult picker = shadowOf(prefs).getNextStartedActivityForResult();
        shadowOf(prefs).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        // Idled so the fragment handles the result before the caller checks any dialog.
        ShadowLooper.idleMainLooper();
        return picker.intent.getAction();
    }

    /** The settings' backup row, its question answered yes, and this folder picked. */
    private static void backUp(PrefsActivity prefs, Uri tree) {
        // The question dialog must show before the picker; its positive button is what launches
        // the tree picker.
        clickPreference(prefs, "db_backup");
        assertEquals(prefs.getString(R.string.text_createBackupQuestion11), latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick(prefs, tree));
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void backupRestoresIntoChangedDatabaseAndDashboardShowsItsRecords() throws Exception {
        MainActivity main = firstStartWithExpense("Lunch before backup");
        PrefsActivity prefs = openSettings(main);

        backUp(prefs, DocumentsContract.buildTreeDocumentUri(BackupTestDocuments.AUTHORITY, "root"));
        assertEquals(prefs.getString(R.string.text_infoBackupCompleted), latestMessage());
        File[] backups = tmp.getRoot().listFiles();
        assertEquals(1, backups.length);
        // The name is expected as MP-, a four-digit year, month and day joined by underscores, a
        // dash, hours, minutes and seconds joined by underscores, then .bak.
        assertTrue(backups[0].getName(), backups[0].getName().matches("MP-\\d{4}_\\d\\d_\\d\\d-\\d\\d_\\d\\d_\\d\\d\\.bak"));

        DBAdapter db = new DBAdapter(prefs).open();
        int budget = db.getDefaultBudget();
        try (Cursor c = db.getCategories(budget, 1)) {
            c.moveToFirst();
            db.deleteAllRecords(budget);
            db.insertIncome("900", "Salary after backup", c.getInt(0), "2024-03-06", "09:00", budget);
        }
        db.close();

        clickPreference(prefs, "db_restore");
        assertEquals(Intent.ACTION_OPEN_DOCUMENT,
                pick(prefs, DocumentsContract.buildDocumentUri(BackupTestDocuments.AUTHORITY, "root/" + backups[0].getName())));
        assertEquals(prefs.getString(R.string.text_backupRestored), latestMessage());

        prefs.onBackPressed();
        // Back from settings starts the dashboard, which is built from that intent so it reads the
        // restored database.
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class, shadowOf(prefs).getNextStartedActivity()).setup().get();
        ListAdapter log = ((ListView) dashboard.findViewById(R.id.listview_log)).getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < log.getCount(); i++) {
            // Each log row is a map whose "First" entry holds the record's description.
            shown.add(((HashMap<?, ?>) log.getItem(i)).get("First").toString());
        }
        assertEquals(List.of("Lunch before backup"), shown);
    }

    @Test
    public void fileThatIsNoBackupIsRefusedAndChangesNothing() throws Exception {
        MainActivity main = firstStartWithExpense("Lunch kept");
        PrefsActivity prefs = openSettings(main);
        // A text file with a .bak name checks that the restore looks at the content, not the
        // extension.
        File notes = tmp.newFile("notes.bak");
        Files.write(notes.toPath(), "shopping list: milk, bread".getBytes(StandardCharsets.UTF_8));
        File database = prefs.getDatabasePath("pinigineDB");
        byte[] before = Files.readAllBytes(database.toPath());

        clickPreference(prefs, "db_restore");
        pick(prefs, DocumentsContract.buildDocumentUri(BackupTestDocuments.AUTHORITY, "root/notes.bak"));

        assertEquals(prefs.getString(R.string.text_backupInvalidDB), latestMessage());
        // The database file must be byte for byte as it was before the refused restore.
        assertArrayEquals(before, Files.readAllBytes(database.toPath()));
    }

    @Test
    public void backupThatCannotBeWrittenOrCreatedIsReportedAsFailed() {
        PrefsActivity prefs = openSettings(firstStartWithExpense("Lunch"));
        Uri tree = DocumentsContract.buildTreeDocumentUri(BackupTestDocuments.AUTHORITY, "root");
        BackupTestDocuments.readOnly = true;
        backUp(prefs, tree);
        assertEquals(prefs.getString(R.string.text_infoBackupFailed), latestMessage());

        BackupTestDocuments.readOnly = false;
        BackupTestDocuments.folder = new File(tmp.getRoot(), "missing");
        backUp(prefs, tree);
        assertEquals(prefs.getString(R.string.text_infoBackupFailed), latestMessage());
    }
}
