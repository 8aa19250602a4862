/*
 * Base for activities that swaps in the context returned by LocaleManager.setLocale before the
 * activity attaches its base context.
 */
package lt.cyriza.manopiniginelt;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

}
