/*
 * Backs up and restores the app's SQLite database and its default shared preferences. Exports copy
 * the live database, and the preferences file when it exists, into timestamped files in a public
 * documents folder, or copy the database alone into a document tree the user picked. Restores
 * first validate a candidate file: checkDbVersion checks the version range, and checkDbIsValid
 * checks the expected tables and columns for that version's schema generation. Only then is the
 * file copied over the live database. Methods that read the static mContext need an instance to
 * have been constructed first. Outcomes are reported through showInfoMsg dialogs, which can
 * reapply the locale and restart MainActivity.
 */
package lt.cyriza.manopiniginelt;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Every member is static, so instances carry no state of their own; constructing one only sets the
 * shared context that the path helpers, the tree-URI export and restorePreferences read.
 */
public class DbExportImport {

    public static final String TAG = "lt.cyriza.manopiniginelt.DbExportImport";
    private static final String PACKAGE_NAME = "lt.cyriza.manopiniginelt";
    /**
     * File-name based backups live here; exportDb() creates the folder on demand, and
     * restoreDb(String), restorePreferences and purgeBackups resolve bare file names against it.
     */
    protected static final File DATABASE_DIRECTORY = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
            + File.separator + "manopiniginelt");

    /**
     * Null until the constructor runs, so createDataDirDB, createDataDirPrefs, exportDb(Uri) and
     * restorePreferences throw a NullPointerException if called before any instance exists; the
     * most recently constructed instance's context wins.
     */
    private static Context mContext;

    /**
     * Reassigned on every copyFile(File, File) call; they are closed through the channels taken
     * from them, because closing a FileChannel also closes the stream it came from.
     */
    private static FileInputStream fileInputStream;
    private static FileOutputStream fileOutputStream;

    private static final String DATABASE_NAME = "pinigineDB";

    /**
     * Resolves the live database as databases/pinigineDB under the app's data directory, which is
     * the parent of getFilesDir(); restoreDb(InputStream) reaches the same file through
     * getDatabasePath(DATABASE_NAME).
     */
    private static File createDataDirDB() {
        return new File(mContext.getFilesDir().getParentFile().getPath()
                + "/databases/pinigineDB");
    }

    /**
     * Points at the default SharedPreferences file, named after the package with a
     * _preferences.xml suffix, which is the file PreferenceManager.getDefaultSharedPreferences
     * reads in restorePreferences.
     */
    private static File createDataDirPrefs() {
        return new File(mContext.getFilesDir().getParentFile().getPath()
                + "/shared_prefs/lt.cyriza.manopiniginelt_preferences.xml");
    }

    // reference table
    private static final String DATABASE_TABLE = "sqlite_master";
    private static final String DATABASE_TABLE_BUDGETS = "budgets";
    private static final String DATABASE_TABLE_INCOME = "income";
    private static final String DATABASE_TABLE_EXPENSE = "expense";
    private static final String DATABASE_TABLE_RECORDS = "records";
    private static final String DATABASE_TABLE_CAT_INCOME = "category_income";
    private static final String DATABASE_TABLE_CAT_EXPENSE = "category_expense";
    private static final String DATABASE_TABLE_CAT_EXP_GROUPS = "category_exp_groups";
    private static final String DATABASE_TABLE_SETTINGS = "settings";
    private static final String DATABASE_TABLE_SECURITY = "security";
    private static final String DATABASE_TABLE_CURRENCIES = "currencies";
    private static final String DATABASE_TABLE_CATEGORIES = "categories";

    /**
     * Expected table sets for three schema generations, chosen by database version in
     * checkDbIsValid: ARRAY1 below version 6 with separate income and expense tables, ARRAY2 for 6
     * and 7 where records replaces them, ARRAY3 from 8 where categories replaces the three
     * category tables.
     */
    private static final String[] DB_TABLES_ARRAY1 = {"budgets", "income", "expense", "category_income", "category_expense", "category_exp_groups", "settings", "security", "currencies"};
    private static final String[] DB_TABLES_ARRAY2 = {"budgets", "records", "category_income", "category_expense", "category_exp_groups", "settings", "security", "currencies"};
    private static final String[] DB_TABLES_ARRAY3 = {"budgets", "records", "categories", "settings", "security", "currencies"};
    /**
     * Expected column names per table, also keyed by version; for example budgets gains
     * budget_curr_id above version 3 and curr_rate from version 6, and categories gains cat_icon
     * above version 8.
     */
    private static final String[] DB_TABLE_BUDGETS_COLUMNS = {"id", "budget_name", "budget_size"};
    private static final String[] DB_TABLE_BUDGETS_COLUMNS2 = {"id", "budget_name", "budget_size", "budget_curr_id"};
    private static final String[] DB_TABLE_BUDGETS_COLUMNS3 = {"id", "budget_name", "budget_size", "budget_curr_id", "curr_rate"};
    private static final String[] DB_TABLE_IN_COLUMNS = {"id", "cat_income_name", "cat_income_visible", "budget_id"};
    private static final String[] DB_TABLE_EX_COLUMNS = {"id", "cat_expense_name", "cat_expense_visible", "cat_exp_group_id", "budget_id"};
    private static final String[] DB_TABLE_GROUP_COLUMNS = {"id", "cat_exp_group_name", "cat_exp_group_visible", "budget_id"};
    private static final String[] DB_TABLE_CATEGORIES_COLUMNS = {"id", "cat_name", "cat_visible", "cat_budget_id", "cat_type", "cat_parent_id", "cat_order"};
    private static final String[] DB_TABLE_CATEGORIES_COLUMNS2 = {"id", "cat_name", "cat_visible", "cat_budget_id", "cat_type", "cat_parent_id", "cat_order", "cat_icon"};
    private static final String[] DB_TABLE_INCOME_COLUMNS = {"id", "income_size", "income_desc", "cat_income_id", "income_timestamp", "income_time", "budget_id"};
    private static final String[] DB_TABLE_EXPENSE_COLUMNS = {"id", "expense_size", "expense_desc", "cat_expense_id", "expense_timestamp", "expense_time", "budget_id"};
    private static final String[] DB_TABLE_RECORDS_COLUMNS = {"rec_id", "rec_size", "rec_desc", "rec_cat_id", "rec_timestamp", "rec_time", "rec_budget1_id", "rec_budget2_id", "rec_type"};
    private static final String[] DB_TABLE_SETTINGS_COLUMNS = {"id", "config_name", "config_value"};
    private static final String[] DB_TABLE_SECURITY_COLUMNS = {"id", "sec_name", "sec_value"};
    private static final String[] DB_TABLE_CURRENCY_COLUMNS = {"id", "curr_name", "curr_iso"};

    public DbExportImport(Context context) {
        mContext = context;
    }

    /**
     * Both backup files share one timestamp stem, such as X.bak and X.prefs, which is how
     * restorePreferences and purgeBackups find the preferences file from a .bak name. The .prefs
     * file is created even when no preferences file exists, leaving it empty, and
     * restorePreferences treats a zero-length file as clearing all preferences. Any IOException
     * returns false, possibly after the empty files were already created.
     */
    protected static boolean exportDb() {

        final Date actualTime = new Date();

        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss");
        File dbFile = createDataDirDB();
        File prefsFile = createDataDirPrefs();
        String filename = sdf.format(actualTime) + ".bak";
        String prefsFileName = sdf.format(actualTime) + ".prefs";
        File fileBackupDB = new File(DATABASE_DIRECTORY, filename);
        File fileBackupPrefs = new File(DATABASE_DIRECTORY, prefsFileName);

        if (!DATABASE_DIRECTORY.exists()) {
            DATABASE_DIRECTORY.mkdirs();
        }
        try {
            fileBackupDB.createNewFile();
            fileBackupPrefs.createNewFile();
            copyFile(dbFile, fileBackupDB);
            if (prefsFile.exists()) {
                copyFile(prefsFile, fileBackupPrefs);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Exports only the database, not the preferences, into a new document inside the tree the user
     * granted, named with an MP- prefix. The live file is opened through a file URI via the
     * ContentResolver, so both ends are streams handled by copyFile(InputStream, OutputStream),
     * whose result is returned as is.
     */
    protected static boolean exportDb(Uri dirUri) {
        final Date actualTime = new Date();

        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss");
        Uri dbUri = Uri.fromFile(createDataDirDB());
        String filename = "MP-" + sdf.format(actualTime) + ".bak";

        try {
            // createFile returns null, for example when the tree is not writable, and the export
            // then fails.
            DocumentFile exportedFile = DocumentFile.fromTreeUri(mContext, dirUri).createFile("application/octet-stream", filename);
            if (exportedFile == null) return false;
            ContentResolver contentResolver = mContext.getContentResolver();
            InputStream inputStream = contentResolver.openInputStream(dbUri);
            OutputStream outputStream = contentResolver.openOutputStream(exportedFile.getUri());
            return copyFile(inputStream, outputStream);

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 (or 0), then closes both streams whatever
     * happened, ignoring close errors. Returns true only when the loop finishes without an
     * exception; a failure mid-copy leaves a partial output and returns false. Callers hand over
     * both streams and must not reuse them.
     */
    public static boolean copyFile(InputStream inputStream, OutputStream outputStream) {
        final int BUFF_SIZE = 1024;
        byte[] buffer = new byte[BUFF_SIZE];
        int length = 0;

        boolean success = false;
        try {
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (Exception e) {
            }
        }
        return success;
    }

    /**
     * Checks run before the live file is touched, in this order: mounted storage, backup
     * existence, version range, then schema structure. Each failure returns false after a dialog;
     * checkDbVersion shows its own version messages, so none is added here. Success returns true
     * without any dialog.
     */
    protected static boolean restoreDb(String filename, Context context) {

        // Check whether SD card is present or not.
        if (!SdIsPresent()) {
            showInfoMsg(context.getString(R.string.text_error), context.getString(R.string.text_infoMemoryError), context, false);
            return false;
        }
        File fileDB = createDataDirDB();
        // Function to check if backup file exist
        File fileBackup = new File(DATABASE_DIRECTORY, filename);
        if (!fileBackup.exists()) {
            showInfoMsg(context.getString(R.string.text_error), context.getString(R.string.text_noSuchBackup), context, false);
            return false;
        }
        // Function to check if backup database version is supported
        if (!checkDbVersion(fileBackup, context)) {
            return false;
        }

        // Function to check if backup database is valid
        if (!checkDbIsValid(fileBackup)) {
            showInfoMsg(context.getString(R.string.text_error), context.getString(R.string.text_backupInvalidDB), context, false);
            return false;
        }
        try {
            // createNewFile does nothing when the database already exists; the FileOutputStream in
            // copyFile truncates it, so the backup replaces the live contents completely.
            fileDB.createNewFile();
            copyFile(fileBackup, fileDB);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            showInfoMsg(context.getString(R.string.text_error), context.getString(R.string.text_backupUnknownError), context, false);
            return false;
        }
    }

    /**
     * SQLiteDatabase.openDatabase needs a file path, so the stream is first copied into a fixed
     * cache file, which is then checked for validity and version before being copied over the live
     * database. The stream is closed by copyInputStreamToFile on every outcome, and the fixed temp
     * name means each restore overwrites the previous temp copy.
     */
    protected static boolean restoreDb(InputStream inputStream, Context context) {

        if (!SdIsPresent()) {
            showInfoMsg(context.getString(R.string.text_error), context.getString(R.string.text_infoMemoryError), context, false);
            return false;
        }
        String cachePath = context.getCacheDir().getPath();
        File tmpInputBackup = new File(cachePath + "/MPTempBackupFile.db");
        if (!copyInputStreamToFile(inputStream, tmpInputBackup)) {
            showInfoMsg(context.getString(R.string.text_error), context.getString(R.string.text_backupUnknownError), context, false);
            return false;
        }

        if (!checkDbIsValid(tmpInputBackup)) {
            showInfoMsg(context.getString(R.string.text_error), context.getString(R.string.text_backupInvalidDB), context, false);
            return false;
        }
        if (!checkDbVersion(tmpInputBackup, context)) {
            return false;
        }
        File databasePath = new File(context.getDatabasePath(DATABASE_NAME).getPath());
        try {
            databasePath.createNewFile();
            copyFile(tmpInputBackup, databasePath);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            showInfoMsg(context.getString(R.string.text_error), context.getString(R.string.text_backupUnknownError), context, false);
            return false;
        }
    }

    /**
     * Closes both the output and the caller's input stream in finally. Returns true only when the
     * whole stream was written; if opening the file throws, nothing is written and the result is
     * false.
     */
    private static boolean copyInputStreamToFile(InputStream in, File file) {
        OutputStream out = null;
        boolean success = false;

        try {
            out = new FileOutputStream(file);
            final int BUFF_SIZE = 1024;
            byte[] buffer = new byte[BUFF_SIZE];
            int length = 0;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * filename.length() - 4 strips a four-character extension such as .bak, so X.bak maps to
     * X.prefs. A missing file also reports length 0, so a missing and an empty backup both lead to
     * cleared preferences. Preferences come from mContext while dialogs use the passed context.
     */
    protected static boolean restorePreferences(String filename, Context context) {
        String prefsName = filename.substring(0, filename.length() - 4) + ".prefs";
        File prefsBackup = new File(DATABASE_DIRECTORY, prefsName);
        try {
            SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor ed = sPref.edit();
            // clear() on an editor takes effect first at commit, so after commit only the entries
            // written below remain; if parsing throws, commit is never reached and the stored
            // preferences stay as they were.
            ed.clear();
            if (prefsBackup.length() > 0) {
                String key = "", value = "";
                FileInputStream inputStream = new FileInputStream(prefsBackup);
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                try {
                    // Rejects DOCTYPE declarations when the parser supports this feature;
                    // otherwise the exception is ignored and parsing continues with entity
                    // reference expansion turned off.
                    documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                    // parser does not support this feature
                }
                documentBuilderFactory.setExpandEntityReferences(false);
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                Document document;
                try {
                    document = documentBuilder.parse(inputStream);
                } finally {
                    inputStream.close();
                }
                Element element = document.getDocumentElement();
                Node node = element.getFirstChild();

                // Walks only the root's direct children, skipping text and other non-element
                // nodes; each element's name and value attributes become one entry.
                while (node != null) {
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element entry = (Element) node;
                        key = entry.getAttribute("name");
                        value = entry.getAttribute("value");
                        // Every restored entry is written as a boolean. These two keys always
                        // become false whatever the backup holds; any other key is true only when
                        // its value attribute is exactly "true", and a missing attribute reads as
                        // "" and so gives false.
                        if (key.equals("switch_pincode") || key.equals("passOnPref")) {
                            ed.putBoolean(key, false);
                        } else {
                            ed.putBoolean(key, value.equals("true"));
                        }
                    }
                    node = node.getNextSibling();
                }
            } else {
                ed.clear();
            }
            ed.commit();
            // intentStart is true, so pressing OK reapplies the locale and restarts MainActivity.
            showInfoMsg(context.getString(R.string.text_info), context.getString(R.string.text_backupRestored), context, true);
            return true;

        } catch (FileNotFoundException e) {
            showInfoMsg(context.getString(R.string.text_info), context.getString(R.string.text_backupRestoredWithError), context, true);
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            showInfoMsg(context.getString(R.string.text_info), context.getString(R.string.text_backupRestoredWithError), context, true);
            e.printStackTrace();
        } catch (SAXException e) {
            showInfoMsg(context.getString(R.string.text_info), context.getString(R.string.text_backupRestoredWithError), context, true);
            e.printStackTrace();
        } catch (IOException e) {
            showInfoMsg(context.getString(R.string.text_info), context.getString(R.string.text_backupRestoredWithError), context, true);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each name must end in a four-character extension; its .prefs partner is derived the same way
     * as in restorePreferences. Processing stops at the first missing or undeletable backup, and
     * earlier deletions are kept. An empty array returns true. The .prefs partner is deleted even
     * when deleting the .bak file fails.
     */
    protected static boolean purgeBackups(String[] fileNames, Context context) {
        if (!SdIsPresent()) {
            showInfoMsg(context.getString(R.string.text_error), context.getString(R.string.text_infoMemoryError), context, false);
            return false;
        }
        for (int i = 0; i < fileNames.length; i++) {
            File fileBackup = new File(DATABASE_DIRECTORY, fileNames[i]);
            String prefsFileName = fileNames[i].substring(0, fileNames[i].length() - 4) + ".prefs";
            File prefsFileToDelete = new File(DATABASE_DIRECTORY, prefsFileName);
            if (!fileBackup.exists()) {
                showInfoMsg(context.getString(R.string.text_error), context.getString(R.string.text_noSuchBackup), context, false);
                return false;
            } else {
                boolean deleted = fileBackup.delete();
                if (prefsFileToDelete.exists()) {
                    prefsFileToDelete.delete();
                }
                if (!deleted) {
                    showInfoMsg(context.getString(R.string.text_error), context.getString(R.string.text_backupPurgeFailed), context, false);
                    return false;
                }
            }
        }
        return true;
    }

    protected static boolean checkExportDir() {
        if (!DATABASE_DIRECTORY.exists()) {
            return false;
        }
        return true;
    }

    protected static boolean checkDbIsValid(File filePath) {
        try {
            SQLiteDatabase backupCon = SQLiteDatabase.openDatabase(filePath.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            int version = backupCon.getVersion();
            Cursor cur = null;
            int tablesFound = 0, invalidTables = 0;
            try {
                // sqlite_master lists one row per schema object; the filter keeps tables and reads
                // only their names.
                cur = backupCon.query(DATABASE_TABLE, new String[]{"name"}, "type = 'table'", null, null, null, null, null);
                String[] tables;
                if (version < 6) {
                    tables = DB_TABLES_ARRAY1;
                } else if (version > 5 && version < 8) {
                    tables = DB_TABLES_ARRAY2;
                } else {
                    tables = DB_TABLES_ARRAY3;
                }
                // Outer loop walks the expected table names and the inner loop walks every
                // sqlite_master row; each expected name can match at most one row, so tablesFound
                // counts the expected tables that exist. The cursor is rewound before the first row
                // afterwards, so the next pass reads every row again.
                for (String tableName : tables) {
                    while (cur.moveToNext()) {
                        // Starts empty, so a table with no rule for this version counts as found
                        // with zero required columns and is never marked invalid.
                        String[] columns = new String[0];
                        if (tableName.equals(cur.getString(0))) {
                            if (tableName.equals(DATABASE_TABLE_BUDGETS) && version == 3) {
                                columns = DB_TABLE_BUDGETS_COLUMNS;
                            }
                            if (tableName.equals(DATABASE_TABLE_BUDGETS) && version > 3 && version < 6) {
                                columns = DB_TABLE_BUDGETS_COLUMNS2;
                            }
                            if (tableName.equals(DATABASE_TABLE_BUDGETS) && version > 5) {
                                columns = DB_TABLE_BUDGETS_COLUMNS3;
                            }
                            if (tableName.equals(DATABASE_TABLE_INCOME) && version < 6) {
                                columns = DB_TABLE_INCOME_COLUMNS;
                            }
                            if (tableName.equals(DATABASE_TABLE_EXPENSE) && version < 6) {
                                columns = DB_TABLE_EXPENSE_COLUMNS;
                            }
                            if (tableName.equals(DATABASE_TABLE_RECORDS) && version > 5) {
                                columns = DB_TABLE_RECORDS_COLUMNS;
                            }
                            if (tableName.equals(DATABASE_TABLE_CAT_INCOME) && version < 8) {
                                columns = DB_TABLE_IN_COLUMNS;
                            }
                            if (tableName.equals(DATABASE_TABLE_CAT_EXPENSE) && version < 8) {
                                columns = DB_TABLE_EX_COLUMNS;
                            }
                            if (tableName.equals(DATABASE_TABLE_CAT_EXP_GROUPS) && version < 8) {
                                columns = DB_TABLE_GROUP_COLUMNS;
                            }
                            // Above version 8 both categories rules match and the later one wins:
                            // version 8 expects 7 columns, while version 9 or higher expects 8
                            // including cat_icon.
                            if (tableName.equals(DATABASE_TABLE_CATEGORIES) && version > 7) {
                                columns = DB_TABLE_CATEGORIES_COLUMNS;
                            }
                            if (tableName.equals(DATABASE_TABLE_CATEGORIES) && version > 8) {
                                columns = DB_TABLE_CATEGORIES_COLUMNS2;
                            }
                            if (tableName.equals(DATABASE_TABLE_SETTINGS)) {
                                columns = DB_TABLE_SETTINGS_COLUMNS;
                            }
                            if (tableName.equals(DATABASE_TABLE_SECURITY)) {
                                columns = DB_TABLE_SECURITY_COLUMNS;
                            }
                            if (tableName.equals(DATABASE_TABLE_CURRENCIES)) {
                                columns = DB_TABLE_CURRENCY_COLUMNS;
                            }
                            Cursor columnTable = backupCon.rawQuery("pragma table_info (" + tableName + ")", null);
                            int columnsFound = 0;
                            for (String column : columns) {
                                while (columnTable.moveToNext()) {
                                    if (column.equals(columnTable.getString(1))) {
                                        columnsFound++;
                                    }
                                }
                                columnTable.moveToFirst();
                            }
                            // a table missing any expected column makes the backup invalid
                            if (columnsFound != columns.length) {
                                invalidTables++;
                            }
                            // Counted even when its columns were incomplete; incompleteness is
                            // tracked separately in invalidTables.
                            tablesFound++;
                            columnTable.close();
                        }
                    }
                    cur.moveToPosition(-1);
                }

            } catch (SQLiteException e) {
                e.printStackTrace();
                backupCon.close();
                return false;
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
            backupCon.close();
            int tablesForCheck;
            // Version 3 needs one table fewer than ARRAY1 lists (8 of 9), versions 4 and 5 need
            // all 9, versions 6 and 7 all 8 of ARRAY2, and later versions all 6 of ARRAY3.
            // Example: a version 7 backup with all 8 tables and their columns gives tablesFound 8
            // and invalidTables 0, so it passes.
            if (version == 3) {
                tablesForCheck = DB_TABLES_ARRAY1.length - 1;
            } else if (version > 3 && version < 6) {
                tablesForCheck = DB_TABLES_ARRAY1.length;
            } else if (version > 5 && version < 8) {
                tablesForCheck = DB_TABLES_ARRAY2.length;
            } else {
                tablesForCheck = DB_TABLES_ARRAY3.length;
            }
            if (tablesFound == tablesForCheck && invalidTables <= 0) {
                return true;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Accepts backups from version 3 up to and including the running database's version. The
     * backup's SQLite user version is read and the backup closed; the adapter is opened before
     * getDatabaseVersion is read. Example: with a current version of 9, a backup at 2 shows the DB
     * version error, one at 10 shows the app version error, and 3 to 9 return true. Exceptions
     * return false without a dialog.
     */
    protected static boolean checkDbVersion(File filePath, Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            SQLiteDatabase backupCon = SQLiteDatabase.openDatabase(filePath.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            int versionInBackup = backupCon.getVersion();
            backupCon.close();
            dbAdapter.open();
            int currentDbVersion = DBAdapter.getDatabaseVersion();
            dbAdapter.close();

            if (versionInBackup < 3) {
                showInfoMsg(context.getString(R.string.text_error), context.getString(R.string.text_backupDBVersionError), context, false);
                return false;
            } else if (versionInBackup > currentDbVersion) {
                showInfoMsg(context.getString(R.string.text_error), context.getString(R.string.text_appVersionError), context, false);
                return false;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Copy the source file to the destination file
     *
     * @throws IOException
     */
    private static void copyFile(File src, File dst) throws IOException {
        // Copies the whole file with a single transferTo from position 0 over in.size() bytes;
        // closing the channels in finally also closes the streams held in the static fields.
        FileChannel in;
        FileChannel out;

        fileInputStream = new FileInputStream(src);
        in = fileInputStream.getChannel();

        fileOutputStream = new FileOutputStream(dst);
        out = fileOutputStream.getChannel();

        try {
            in.transferTo(0, in.size(), out);
        } finally {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
        }
    }

    /**
     * Only a read-write mount counts; a read-only or absent external storage makes callers show
     * the memory error.
     */
    public static boolean SdIsPresent() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * The dialog has one neutral button. intentStart decides whether pressing it reapplies the
     * locale and starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes activities above
     * an existing instance. show() does not block, so callers carry on and return before the user
     * responds.
     */
    public static void showInfoMsg(String title, String message, Context context, final boolean intentStart) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setNeutralButton(context.getString(R.string.btn_backupOK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (intentStart) {
                    setLocale(context);
                    Intent i = new Intent(context,
                            MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                }
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Touches outside no longer dismiss the dialog, but the back key can still cancel it, in
        // which case onClick never runs and no restart happens.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Reads the stored locale number through DBAdapter: 1 selects "lt", and any other value falls
     * back to "en". The choice becomes the JVM default locale and is written into this context's
     * resource configuration.
     */
    public static void setLocale(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);
        dbAdapter.open();
        int localeNr = dbAdapter.getDefaultLocale();
        dbAdapter.close();
        String language = "en";
        switch (localeNr) {
            case 1:
                language = "lt";
                break;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
}
