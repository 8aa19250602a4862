/*
 * Checks the pie chart and the yearly bar chart by drawing them to bitmaps and counting pixels.
 * Each test stores incomes through DBAdapter, opens the chart screen from the dashboard's drawer
 * with openIncomeChart, which picks the income type and lays the window out at a fixed size, and
 * then renders the chart with render, which also saves a PNG under target/screenshots. pixels
 * gives the size and centre of one series colour, tap sends a tap to that centre, and field reads
 * private chart state through reflection to see what the tap showed.
 */
package lt.cyriza.manopiniginelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.android.material.navigation.NavigationView;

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
import java.io.IOException;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ChartFragmentsJobsTest {

    /** Opens a chart screen from the dashboard's drawer and picks "income" in its type dialog. */
    private static <T extends FragmentActivity> T openIncomeChart(MainActivity main, int navItem, Class<T> screen) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(navItem));
        Intent next = shadowOf(main).getNextStartedActivity();
        T chart = Robolectric.buildActivity(screen, next).setup().get();
        chart.findViewById(R.id.menuTypes).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        View decor = chart.getWindow().getDecorView();
        // The config is 360x640 dp at xxhdpi, three pixels per dp, so 1080x1920 px; laying out at
        // that size gives the chart views a real width and height before drawing.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return chart;
    }

    private static Bitmap render(View v, String png) throws Exception {
        // createBitmap rejects a zero width or height, so the view must be laid out before this
        // call.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, png))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return b;
    }

    /** {x sum, y sum, count} of the pixels of one colour. */
    private static long[] pixels(Bitmap b, int color) {
        // Only pixels that match the colour exactly count, so blended edge pixels are left out;
        // r[0] / r[2] and r[1] / r[2] give the centre of the area.
        long[] r = new long[3];
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (b.getPixel(x, y) == color) { r[0] += x; r[1] += y; r[2]++; }
        return r;
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // Walks up from the object's class, because the field may be declared in a superclass of
        // the chart.
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // Rethrows only when no superclass is left, which also ends the otherwise endless
                // loop.
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    @Test
    public void pieShowsTwoCategoriesAndATappedSlicesAmountAndLabel() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        int budget = db.getDefaultBudget();
        String bonus;
        // Takes the first two income categories of the default budget; the second name is kept to
        // compare with the label shown after the tap.
        try (Cursor c = db.getCategories(budget, 1)) {
            c.moveToFirst();
            db.insertIncome("300", "", c.getInt(0), "2025-05-10", "10:00", budget);
            c.moveToNext();
            bonus = c.getString(1);
            db.insertIncome("100", "", c.getInt(0), "2025-06-10", "10:00", budget);
        }
        db.close();

        ChartActivity screen = openIncomeChart(main, R.id.nav_charts, ChartActivity.class);
        Fragment pieFragment = screen.getSupportFragmentManager().findFragmentByTag("myPieChartFragment");
        PieChart pie = pieFragment.getView().findViewById(R.id.chart);
        Bitmap b = render(pie, "pie-chart.png");
        long[] first = pixels(b, MyPieChartFragment.COLORFUL_COLORS[0]);
        long[] second = pixels(b, MyPieChartFragment.COLORFUL_COLORS[1]);
        // Incomes 300 and 100 give slices in the ratio 3 to 1, so the first colour must cover
        // between 2.5 and 3.5 times the second, and over 1000 pixels for the second shows its
        // slice was drawn.
        assertTrue(first[2] + " / " + second[2], second[2] > 1000 && first[2] > 2.5 * second[2] && first[2] < 3.5 * second[2]);

        // Taps the centre of the second slice's colour area, which lies inside that slice.
        tap(pie, second[0] / (float) second[2], second[1] / (float) second[2]);
        assertEquals(bonus, ((TextView) pieFragment.getView().findViewById(R.id.textSelectedCategory)).getText().toString());
        // The centre text starts with the tapped amount, 100 formatted with two decimals in the
        // default locale.
        assertTrue(field(pie, "centerText").toString(), field(pie, "centerText").toString().startsWith(String.format("%.2f", 100.0)));
        render(screen.getWindow().getDecorView(), "pie-screen-tapped.png");
    }

    @Test
    public void barsShowTheYearsMonthlyIncomeTotals() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int year = Integer.parseInt(DateHelper.currentYear());
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        int budget = db.getDefaultBudget();
        try (Cursor c = db.getCategories(budget, 1)) {
            c.moveToFirst();
            db.insertIncome("200", "", c.getInt(0), year + "-01-05", "10:00", budget);
            db.insertIncome("100", "", c.getInt(0), year + "-01-25", "10:00", budget);
            db.insertIncome("150", "", c.getInt(0), year + "-03-10", "10:00", budget);
            // An income in the previous year goes into the other page and must not change this
            // year's bars.
            db.insertIncome("999", "", c.getInt(0), (year - 1) + "-03-10", "10:00", budget);
        }
        db.close();

        ChartBalanceActivity screen = openIncomeChart(main, R.id.nav_charts_balance, ChartBalanceActivity.class);
        View page = null;
        // The pager can keep fragments for both years, so the page is chosen by the year in its
        // date text.
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof MyBarChartFragment && f.getView() != null
                    && ((TextView) f.getView().findViewById(R.id.textDateInfo)).getText().toString().equals("" + year))
                page = f.getView();
        ViewPager pager = screen.findViewById(R.id.chartContainer);
        assertEquals(2, pager.getAdapter().getCount());
        // Of the two pages the pager shows the second one.
        assertEquals(1, pager.getCurrentItem());
        BarChart bars = page.findViewById(R.id.chart);
        Bitmap b = render(bars, "bar-chart.png");
        long[] january = pixels(b, MyBarChartFragment.COLORFUL_COLORS[0]);
        long[] february = pixels(b, MyBarChartFragment.COLORFUL_COLORS[1]);
        long[] march = pixels(b, MyBarChartFragment.COLORFUL_COLORS[2]);
        // No February income, so the February colour draws no pixels.
        assertEquals(0, february[2]);
        // Same bar width, so the pixel counts stand as the heights do: 300 to 150.
        assertEquals(2.0, january[2] / (double) march[2], 0.05);

        tap(bars, january[0] / (float) january[2], january[1] / (float) january[2]);
        // The marker shows January's total, 200 + 100 = 300, with the euro sign.
        assertEquals("300 €", ((TextView) ((View) field(bars, "marker")).findViewById(R.id.tvContent)).getText().toString());
        render(screen.getWindow().getDecorView(), "bar-screen-january-tapped.png");
    }
}
