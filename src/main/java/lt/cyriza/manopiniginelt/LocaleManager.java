package lt.cyriza.manopiniginelt;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleManager {

    private static DBAdapter db;
    private Context mContext;

    public LocaleManager(Context base) {
        mContext = base.getApplicationContext();
    }

    public static Context setLocale(Context c) {
        return updateResources(c, getLanguage(c));
    }

    /**
     * Reads the stored language choice: 1 forces Lithuanian, 0 follows the device only when its
     * system locale is exactly "lt_LT", and any other value gives English.
     */
    public static String getLanguage(Context c) {

        int defaultLocale = 0;

        // Opens and closes the database on every call, so this runs a query each time a locale is
        // applied.
        db = new DBAdapter(c);
        db.open();
        defaultLocale  = db.getDefaultLocale();
        db.close();


        String languageCode = "en"; //Default language to english
        // The system configuration keeps the device locale; the default locale is replaced by
        // updateResources below.
        if((defaultLocale== 0 && Resources.getSystem().getConfiguration().locale.toString().equals("lt_LT")) || defaultLocale == 1){
            languageCode = "lt"; //Language to lithuanian
        }

        return languageCode;
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        // Changes the process-wide default locale as well as the returned context's configuration.
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        // The caller must use the returned context; the passed one keeps its old configuration.
        context = context.createConfigurationContext(config);

        return context;
    }
}
