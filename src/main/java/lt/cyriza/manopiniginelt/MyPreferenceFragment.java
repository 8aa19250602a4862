/*
 * Builds the settings screen from one of two preference XML resources, chosen by API level, and
 * gives each preference a click listener that opens a manager activity, shows a dialog, or starts
 * a backup, restore or purge of the database. From API 30 on, backup and restore go through system
 * pickers, and onActivityResult finishes the export or import with the returned URI. Below 30 each
 * of these actions first checks the write-storage permission and requests it if it is missing.
 * Once the permission is granted, the code lists the .bak files in a fixed folder under the public
 * Documents directory. The pass-on checkbox is kept in step with the stored switch_pincode flag by
 * the preference listener registered in onCreate and removed in onDestroy.
 */
package lt.cyriza.manopiniginelt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own shared-preference listener, so any stored setting change while it is registered
 * reruns the pass-on checkbox sync.
 */
public class MyPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Request code for the folder picker launched from the backup dialog on API 30 and above. It
     * equals REQUEST_WRITE_STORAGE, but that code is compared only in onRequestPermissionsResult
     * and this one only in onActivityResult.
     */
    private static final int REQUEST_CODE_CREATE_FILE = 112;

    /**
     * Root for pre-30 backups: getBackupFileNames reads the manopiniginelt subfolder below this
     * path. The File is turned into its path text and wrapped again in a new File.
     */
    protected static final File DATABASE_DIRECTORY = new File( "" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS));
    private static final int REQUEST_WRITE_STORAGE = 112;
    /**
     * Request code for the restore file picker started by openFile and matched in the switch of
     * onActivityResult.
     */
    private static final int PICK_RESTORE_FILE_REQUEST_CODE = 2000;

    /**
     * Static, so all instances share the adapter from the latest onCreate. onActivityResult uses
     * its context to open the picked file and to show the restore message.
     */
    private static  DBAdapter db;
    /**
     * Application object cast in onCreate. Every listener that launches another activity calls
     * setAppStatus(true) on it first.
     */
    isLoggedApplication  isLogged;

    /**
     * Holds the URI returned by whichever picker succeeded last. It is overwritten on each OK
     * result and read right away.
     */
    private Uri baseDocumentTreeUri;
    private ActivityResultLauncher<Intent> launcher;

    /**
     * Sets everything up once per fragment creation. The preference XML must be loaded before any
     * findPreference call below, because each lookup result is dereferenced immediately.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new DBAdapter(getActivity());
        isLogged = (isLoggedApplication) getActivity().getApplication();
        // The below-30 layout has to contain db_purge, because its listener is attached only on
        // those versions.
        if (Build.VERSION.SDK_INT>=30)
            addPreferencesFromResource(R.xml.preferences11);
        else addPreferencesFromResource(R.xml.preferences);

        // Calls the listener by hand so the pass-on checkbox shows the stored switch_pincode state
        // before the first change event. The listener does not use either argument.
        onSharedPreferenceChanged(null, "");
        // Paired with the unregister call in onDestroy. From here on, every stored change reruns
        // the sync.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        Preference buttonBudget = findPreference("budget_control");
        buttonBudget
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        isLogged.setAppStatus(true);
                        Intent myIntent = new Intent(getActivity(), BudgetManagerActivity.class);
                        myIntent.putExtra("return_flag", 1);
                        startActivity(myIntent);
                        return true;
                    }
                });


        Preference buttonCategory = findPreference("category_control");
        buttonCategory
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        isLogged.setAppStatus(true);
                        Intent myIntent = new Intent(getActivity(), CategoryManagerActivity.class);
                        myIntent.putExtra("category_type_return", 2);
                        myIntent.putExtra("return_flag", 1);
                        // Started for result with request code 1, which onActivityResult matches
                        // in neither branch, so nothing is done with the returned result.
                        startActivityForResult(myIntent, 1);
                        return true;
                    }
                });

        Preference buttonCurrency = findPreference("currency_control");
        buttonCurrency
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        isLogged.setAppStatus(true);
                        Intent myIntent = new Intent(getActivity(), CurrencyManagerActivity.class);
                        startActivity(myIntent);
                        return true;
                    }
                });

        Preference buttonLanguage = findPreference("language_control");
        buttonLanguage
            .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    isLogged.setAppStatus(true);
                    Intent myIntent = new Intent(getActivity(), LanguageManagerActivity.class);
                    startActivity(myIntent);
                    return true;
                }
            });

        Preference versionPreference = findPreference("version");
        // The version row only displays information, so it is disabled. With versionName 2.1 and
        // database version 5, for example, the summary reads "2.1 (db: 5)".
        versionPreference.setTitle(R.string.text_prefAppVersion);
        versionPreference.setSummary(GetAppVersion(getActivity()) + " (db: " + GetDBVersion(getActivity()) + ")");
        versionPreference.setEnabled(false);

        Preference changelogPreference = findPreference("changelog");
        changelogPreference
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        ChangeLogDialog diaLog = new ChangeLogDialog(getActivity());
                        diaLog.show();

                        return true;
                    }
                });

        Preference buttonAbout = findPreference("about");
        buttonAbout
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dview = li.inflate(R.layout.about, null, false);

                        final AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                        adb.setView(dview)
                                .setTitle(R.string.text_prefAbout)
                                .setNegativeButton(R.string.btn_prefOK,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });
                        final AlertDialog ad = adb.create();
                        ad.show();
                        // Set after show so that a tap outside dismisses the dialog. The empty OK
                        // listener leaves closing to the default button behaviour.
                        ad.setCanceledOnTouchOutside(true);

                        return true;
                    }
                });

        // trigger when preference has been clicked
        CheckBoxPreference includeTransactionsPreference = (CheckBoxPreference) getPreferenceManager().findPreference("includeTransactions");

        includeTransactionsPreference
        .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                boolean currentValue = prefs.getBoolean("includeTransactions", false);
                if (currentValue) { // it was already checked
                    if (!includeTransactionsPreference.isChecked()) // it was unchecked by user
                        includeTransactionsPreference.setChecked(true); // we need to check it
                } else {// it was already unchecked
                    if (includeTransactionsPreference.isChecked())// it was checked by user
                        includeTransactionsPreference.setChecked(true); // we need to check it
                }

                return true;
            }
        });

        CheckBoxPreference passOnPreference = (CheckBoxPreference) getPreferenceManager().findPreference("passOnPref");
        // The box click alone does not decide the state: the box is set back to the stored
        // switch_pincode flag, and the PIN settings screen is opened. Example: the flag is false
        // and the user ticks the box, so it is unticked again, and only a later change to
        // switch_pincode, picked up by onSharedPreferenceChanged, ticks it.
        passOnPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                boolean currentValue = prefs.getBoolean("switch_pincode", false);
                if (currentValue) { // it was already checked
                    if (!passOnPreference.isChecked()) // it was unchecked by user
                        passOnPreference.setChecked(true); // we need to check it
                } else {// it was already unchecked
                    if (passOnPreference.isChecked())// it was checked by user
                        passOnPreference.setChecked(false); // we need to uncheck it
                }

                isLogged.setAppStatus(true);
                Intent myIntent = new Intent(getActivity(), PinCodeSettingsActivity.class);
                startActivity(myIntent);

                return true;
            }
        });


        // Below API 30 a missing WRITE_EXTERNAL_STORAGE permission only triggers the request, so
        // the user has to tap again after granting it. From 30 on the confirm dialog opens
        // directly, and the folder picker supplies access.
        findPreference("db_backup").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {

                        if (Build.VERSION.SDK_INT < 30){
                            boolean isAllowed = (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                            if (!isAllowed) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_WRITE_STORAGE);
                            } else dialogConfirmBackup().show();
                        }
                        else dialogConfirmBackup().show();
                        return true;
                    }
                });



        // From API 30 the system document picker replaces the folder listing. Below 30 the choice
        // dialog opens only if at least one .bak file exists, because it preselects position 0.
        findPreference("db_restore").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        if (Build.VERSION.SDK_INT >= 30){
                            openFile();
                        } else {
                            boolean isAllowed = (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                            if (!isAllowed) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_WRITE_STORAGE);
                            } else {
                                // The file list is read from disk here and read again inside the
                                // dialog, so each call reflects the folder at that moment.
                                int backupArraySize = getBackupFileNames().length;
                                if (backupArraySize > 0)
                                    onCreateDialogSingleChoice().show();
                                else
                                    showInfoMsg(getString(R.string.text_info), getString(R.string.text_noBackups), getActivity());
                            }
                        }
                        return true;
                    }
                });


        //Purge backups
        if (Build.VERSION.SDK_INT < 30){
            // Purging is wired only below API 30. On newer versions no click listener is set here.
            findPreference("db_purge").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        boolean isAllowed = (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                        if (!isAllowed) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_WRITE_STORAGE);
                        } else {
                            int backupArraySize = getBackupFileNames().length;
                            if (backupArraySize > 0)
                                onCreateDialogMultiChoice().show();
                            else
                                showInfoMsg(getString(R.string.text_info), getString(R.string.text_noBackups), getActivity());
                        }
                        return true;
                    }
                });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate, so no change callbacks reach this fragment
        // after it is destroyed.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Ignores which key changed and always rereads switch_pincode. The pass-on box's checked state
     * and its default therefore mirror that flag. setChecked can store passOnPref and call back
     * here, but the repeat pass finds the same flag and changes nothing.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        CheckBoxPreference passOnPreference = (CheckBoxPreference) findPreference("passOnPref");
        // Reads the default preferences instead of the prefs argument, which is null when called
        // from onCreate.
        boolean currentValue = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("switch_pincode", false);
        if (currentValue) {
            passOnPreference.setChecked(true); // could be just useless, but
            // looks more consistent
            passOnPreference.setDefaultValue(true);
        } else {
            passOnPreference.setChecked(false);
            passOnPreference.setDefaultValue(false);
        }
    }



    //Creates single choice alert dialog for restoring backups
    public Dialog onCreateDialogSingleChoice() {
        final DbExportImport db_eximp = new DbExportImport(getActivity());
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Position 0, the oldest backup since names come sorted by modification time, is
        // preselected. This way getCheckedItemPosition has a valid row when OK is pressed without
        // a tap.
        builder.setTitle(R.string.text_chooseBackup)
                .setSingleChoiceItems(getBackupFileNames(), 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // User selected chosen option
                    }
                })
                .setPositiveButton(R.string.btn_prefOK, new DialogInterface.OnClickListener() {
                    @SuppressLint("NewApi")
                    public void onClick(DialogInterface dialog, int id) {

                        // User clicked OK, so restore chosen backup
                        AlertDialog alert = (AlertDialog) dialog;
                        // pos indexes a freshly read name array, matching the dialog rows only if
                        // the folder is unchanged.
                        int pos = alert.getListView().getCheckedItemPosition();

                        // Preferences are restored only after the database restore reports
                        // success.
                        if(DbExportImport.restoreDb(getBackupFileNames()[pos], getActivity()))
                            DbExportImport.restorePreferences(getBackupFileNames()[pos], getActivity());
                    }
                })
                .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // User cancelled the dialog
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    //Creates dialog for purging backups
    public Dialog onCreateDialogMultiChoice() {
        final DbExportImport db_eximp = new DbExportImport(getActivity());
        // Example: with 3 backups the rows become [purge-all, b1, b2, b3]. With a single backup no
        // purge-all row is added, so row 0 is the backup itself.
        final int backupArraySize = getBackupFileNames().length;
        List<String> backupList = new ArrayList<>(Arrays.asList(getBackupFileNames()));
        if (backupArraySize > 1) backupList.add(0,getString(R.string.text_purgeAllBackups));
        String[] backupArray = backupList.toArray(new String[backupList.size()]);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.text_purgeBackups)

                .setMultiChoiceItems(backupArray, null, new DialogInterface.OnMultiChoiceClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        AlertDialog ad = (AlertDialog) dialog;
                        final ListView lv;
                        lv = ad.getListView();

                        //if user selects purge all (@ position 0)
                        if (backupArraySize > 1) {
                            // Ticking or unticking row 0 copies that state to rows 1 through
                            // backupArraySize. Unticking any file clears row 0, and ticking a file
                            // ticks row 0 once the checked count equals backupArraySize. Example:
                            // 3 backups with b1 and b2 ticked; ticking b3 makes the count 3, so
                            // purge-all gets ticked.
                            if (which == 0) {
                                for (int i = 1; i <= backupArraySize; i++) {
                                    lv.setItemChecked(i, isChecked);
                                }
                            } else {
                                if (!isChecked) {
                                    lv.setItemChecked(0, isChecked);
                                } else {
                                    if (lv.getCheckedItemCount() == backupArraySize)
                                        lv.setItemChecked(0, isChecked);
                                }
                            }

                        }
                    }
                })
                .setPositiveButton(R.string.btn_prefOK, new DialogInterface.OnClickListener() {
                    @SuppressLint("NewApi")
                    public void onClick(DialogInterface dialog, int id) {

                        // User clicked OK, so purge chosen backup/s
                        AlertDialog alert = (AlertDialog) dialog;
                        // The checked count includes the purge-all row when it is present.
                        int checkedItems = alert.getListView().getCheckedItemCount();
                        int itemsInList = alert.getListView().getCount();


                        if (checkedItems > 0) {
                            List<String> backupToPurgeList = new ArrayList<>();
                            //if there is only 1 backup
                            if (itemsInList == 1) {
                                backupToPurgeList.add(alert.getListView().getItemAtPosition(0).toString());
                            } //if user chooses to purge all
                            else if (checkedItems >= itemsInList) {
                                for (int i = 1; i < itemsInList; i++)
                                    backupToPurgeList.add(alert.getListView().getItemAtPosition(i).toString());
                            } //otherwise collect the checked positions one by one
                            else{
                                // getCheckedItemPositions can keep false entries for rows that
                                // were ticked and then unticked, so only entries whose value is
                                // true are collected.
                                SparseBooleanArray selected = alert.getListView().getCheckedItemPositions();
                                int size = selected.size();
                                // add selected backup to the list of files to be removed
                                for (int i = 0; i < size; i++) {
                                    if (selected.valueAt(i)) {
                                        String selectedItem = alert.getListView().getItemAtPosition(selected.keyAt(i)).toString();
                                        backupToPurgeList.add(selectedItem);
                                    }
                                }
                            }

                            // A toast appears only on success; a failed purge shows nothing.
                            if(DbExportImport.purgeBackups(backupToPurgeList.toArray(new String[backupToPurgeList.size()]), getActivity())){
                                Toast.makeText(getActivity(), R.string.text_backupPurgeSuccess, Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                })
                .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // User cancelled the dialog
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }


    /**
     * The prompt text and the OK action both depend on API level. From 30 on, OK only launches the
     * folder picker, and the export itself runs in onActivityResult.
     */
    public Dialog dialogConfirmBackup() {
        final DbExportImport db_eximp = new DbExportImport(getActivity());

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.text_info);
        if (Build.VERSION.SDK_INT >= 30) builder.setMessage(R.string.text_createBackupQuestion11);
        else builder.setMessage(R.string.text_createBackupQuestion);
        builder
                .setPositiveButton(R.string.btn_prefOK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                        if (Build.VERSION.SDK_INT >= 30){
                            Uri uri = Uri.parse("");
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
                            startActivityForResult(intent, REQUEST_CODE_CREATE_FILE);
                        } else {
                            // Below API 30 there are three outcomes, each with its own message: no
                            // storage present, export succeeded, or export failed.
                            if(!DbExportImport.SdIsPresent())
                                showInfoMsg(getString(R.string.text_error), getString(R.string.text_infoMemoryError), getActivity());
                            else if(DbExportImport.exportDb()){
                                showInfoMsg(getString(R.string.text_info), getString(R.string.text_infoBackupCompleted), getActivity());
                            } else
                                showInfoMsg(getString(R.string.text_error), getString(R.string.text_infoBackupFailed), getActivity());
                        }
                    }
                })
                .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // User cancelled the dialog
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }



    /**
     * Returns an empty array when the Documents directory is not writable or checkExportDir fails.
     * Otherwise it returns the .bak names in manopiniginelt, oldest first. The first pass counts
     * matches to size the array exactly, and the second fills it. Example: a.bak (time 1), x.txt
     * (time 2) and b.bak (time 3) give [a.bak, b.bak].
     */
    private static String[] getBackupFileNames() {
        String[] arRetVal = new String[0]; //list for returning file names

        File dbPath = DATABASE_DIRECTORY;
        if (dbPath.canWrite())
                if(DbExportImport.checkExportDir()) {
                    File projDir = new File(dbPath, "/manopiniginelt/");

                    //file list converted to array
                    File[] files = projDir.listFiles();
                    //files are sorted by last modification time, oldest first
                    Arrays.sort(files, new Comparator<File>() {
                        public int compare(File f1, File f2) {
                            // Comparing boxed longs avoids the overflow that subtracting two
                            // millisecond timestamps into an int could cause.
                            return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                        }
                    });

                    // counter for iterating within the loop
                    int ctr = 0;

                    // iteration to get only file counts with bak ext
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].getName().endsWith(".bak")) {
                            ctr++; // increment counter
                        }
                    }

                    // Memory allocation for the array
                    arRetVal = new String[ctr];


                    // counter will be used within looping again
                    ctr = 0;

                    // iterating again to get the actual files
                    for (int i = 0; i < files.length; i++) {
                        // check for bak file extension
                        if (files[i].getName().endsWith(".bak")) {
                            // to n array
                            arRetVal[ctr] = files[i].getName();

                            ctr++; // increment counter
                        }
                    }

                }

        return arRetVal;
    }

    /**
     * Opens the system picker for openable documents limited to the application/x-trash MIME type.
     * The result arrives in onActivityResult under PICK_RESTORE_FILE_REQUEST_CODE.
     */
    private void openFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/x-trash"});
        startActivityForResult(intent, PICK_RESTORE_FILE_REQUEST_CODE);
    }

    /**
     * Falls back to its initial value if the package lookup fails, so the version summary still
     * builds.
     */
    private static String GetAppVersion(Context context) {
        String appVersion = "";

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appVersion;
    }

    private static int GetDBVersion(Context context) {
        // The version comes from DBAdapter's static accessor rather than from an open database.
        return DBAdapter.getDatabaseVersion();
    }


    /**
     * Builds a one-button dialog on the given context and shows it at once. Calling
     * setCanceledOnTouchOutside after show lets a tap outside close it.
     */
    public void showInfoMsg(String title, String message, Context context){
        final AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(title);
        adb.setMessage(message);
        adb.setNeutralButton(R.string.btn_prefOK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        final AlertDialog ad = adb.create();
        ad.show();
        ad.setCanceledOnTouchOutside(true);
    }

    /**
     * Completes the two picker flows: 112 exports to the chosen folder tree and 2000 restores from
     * the chosen file. Any other request code, or a result other than OK, does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CREATE_FILE) {
            if (resultCode == Activity.RESULT_OK) {
                // The chosen backup location comes back as a URI in the result intent
                baseDocumentTreeUri = data.getData();


                if (DbExportImport.exportDb(baseDocumentTreeUri)) {
                    showInfoMsg(getString(R.string.text_info), getString(R.string.text_infoBackupCompleted), getActivity());
                } else
                    showInfoMsg(getString(R.string.text_error), getString(R.string.text_infoBackupFailed), getActivity());
            }
        } else
        switch(requestCode) {
            case PICK_RESTORE_FILE_REQUEST_CODE:
                if(resultCode == Activity.RESULT_OK){
                    try {

                        // The chosen backup file comes back as a URI in the result intent
                        baseDocumentTreeUri = data.getData();

                        // Opens the picked document through the resolver of DBAdapter's context. A
                        // missing document throws FileNotFoundException, which is only logged, and
                        // no message is shown when the restore returns false.
                        InputStream in = db.context.getContentResolver().openInputStream(baseDocumentTreeUri);
                        if(DbExportImport.restoreDb(in, getActivity())){
                            showInfoMsg(db.context.getString(R.string.text_info), db.context.getString(R.string.text_backupRestored), db.context);
                        }



                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                }
        }
    }


    /**
     * Only reports whether access was granted. The backup, restore or purge the user tapped does
     * not resume, so the preference must be tapped again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_STORAGE) {
            /* If request is cancelled, the result arrays are empty.
            * Permission is granted (SDcard) */
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                String message = getString(R.string.text_backupAccessAllowed);
                showInfoMsg(getString(R.string.text_info), message, getActivity());
            } else {
                String message = getString(R.string.text_backupAccessDenied);
                showInfoMsg(getString(R.string.text_info), message, getActivity());
            }
        }

    }

}
