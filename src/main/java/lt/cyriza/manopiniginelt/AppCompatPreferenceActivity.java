/*
 * Wraps the framework PreferenceActivity so that its layout, action bar and lifecycle also drive
 * an AppCompatDelegate. The delegate is made on first use and then kept for the activity's life.
 * Each lifecycle callback passes to it in a fixed order relative to the framework's own step.
 * Setting content and the support action bar go only through the delegate.
 */
package lt.cyriza.manopiniginelt;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

/**
 * A PreferenceActivity that runs its content and action bar through AppCompatDelegate, so the
 * settings screens get the same Toolbar as the others, in the language BaseActivity applies.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    /**
     * Created lazily by getDelegate(), so the first call from any method below builds it.
     */
    private AppCompatDelegate mDelegate;

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is replaced by whatever LocaleManager.setLocale returns before any
        // resources are read from it.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The AppCompat view factory has to be installed before super.onCreate, so that views
        // inflated from then on get AppCompat widgets.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The delegate's post-create runs after the framework's, once the content view exists, so
        // it can set up the action bar over it.
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Routing content through the delegate lets AppCompat wrap the layout in its own decor;
        // the framework setContentView is not called.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    private AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            // Passing null for the callback leaves the delegate with no AppCompatCallback.
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }
}
