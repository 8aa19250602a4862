/*
 * Drives the app from its manifest launcher through the setup dialog to the dashboard, and records
 * each screen. Each screen is rendered with screen() into a bitmap, and show() prints its visible
 * texts and writes the PNG. A dialog is drawn in two passes: the activity first at full size, then
 * the dialog centred over a dimmed copy. The step order follows the app: dismiss the dialog,
 * follow the activity it starts, then open the floating button menu.
 */
package lt.cyriza.manopiniginelt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a new install does, from the launcher activity, and shows each screen: the
 * texts it holds on stdout and a PNG of it in target/app-start/. It asserts nothing and is not part
 * of the test run (see README, "Start").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {
    /**
     * 1080 by 1920 pixels is 360 by 640 dp at xxhdpi's factor of 3, matching the configured
     * qualifiers.
     */
    private static final int W = 1080, H = 1920;

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // The launcher class is read from the package manager's launch intent, so the run follows
        // the manifest rather than a fixed class.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity first = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();

        // The launcher is expected to have shown an alert dialog by now; the cast and the calls
        // below fail if it has not.
        AlertDialog setup = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The activity is drawn first, without the dialog, to form the background the dialog is
        // later painted onto.
        Bitmap shot = screen(first.getWindow().getDecorView(), null);
        show("1-setup-dialog", first, setup.getWindow().getDecorView(), shot);
        // Answering with the negative button is what makes the launcher start the next activity
        // read below.
        setup.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(first).getNextStartedActivity();
        Class<? extends Activity> dashboard = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(dashboard, next).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the floating button shows after 400 ms
        show("2-dashboard", main, null, screen(main.getWindow().getDecorView(), null));

        ViewGroup fabMenu = main.findViewById(R.id.menu1);
        for (int i = 0; i < fabMenu.getChildCount(); i++) {
            View child = fabMenu.getChildAt(i);
            // Only floating buttons with no id are clicked, which leaves the menu's id-bearing
            // items alone.
            if (child instanceof FloatingActionButton && child.getId() == View.NO_ID) child.performClick();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        show("3-dashboard-buttons-open", main, null, screen(main.getWindow().getDecorView(), null));
    }

    /** Lays the view out at screen size (or centred over the given shot) and draws it. */
    private static Bitmap screen(View v, Bitmap under) {
        // With no background, the view is forced to exactly the screen size and drawn into a new
        // bitmap.
        if (under == null) {
            v.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, W, H);
            Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            return b;
        }
        // A dialog gets 90 percent of the width, 972 pixels, and at most the full height, then
        // takes its measured size.
        v.measure(View.MeasureSpec.makeMeasureSpec(W * 9 / 10, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Canvas c = new Canvas(under);
        // The given bitmap is dimmed and drawn on in place, so the caller's shot itself changes.
        c.drawColor(Color.argb(150, 0, 0, 0)); // the dim behind a dialog
        // Centres the dialog; a 972 by 600 dialog is moved by 54 and 660 pixels.
        c.translate((W - v.getWidth()) / 2f, (H - v.getHeight()) / 2f);
        v.draw(c);
        return under;
    }

    private static void show(String name, Activity a, View dialog, Bitmap shot) throws Exception {
        System.out.println("=== " + name + ": " + a.getClass().getSimpleName()
                + (a.getTitle() != null ? " \"" + a.getTitle() + "\"" : ""));
        if (dialog != null) {
            System.out.println("--- dialog:");
            texts(dialog, "  ");
            System.out.println("--- under it:");
        }
        texts(a.getWindow().getDecorView(), "  ");
        // For a dialog screen, the dialog is painted over the shot just before saving; the texts
        // above were printed from the undimmed views.
        if (dialog != null) screen(dialog, shot);
        // The path is relative to the working directory the test runs in.
        File dir = new File("target/app-start");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("--- screenshot: " + png.getPath());
    }

    /** Prints the text of every shown TextView, list rows included. */
    private static void texts(View v, String indent) {
        // A hidden or gone view is skipped with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, and the indent stays the same at every depth.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), indent);
        }
    }
}
