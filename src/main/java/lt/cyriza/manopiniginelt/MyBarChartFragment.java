/*
 * Builds one year's bar chart of monthly totals for a budget. onCreate reads the year, the
 * transaction type (1 income, 2 expenses) and the budget id from the fragment arguments, opens the
 * database, sums each of the twelve months into valueArray while tracking the largest total, then
 * closes the database. onCreateView inflates the layout and calls setChartData, which configures
 * the axes, marker and bars from those arrays, so onCreate must already have filled them. The year
 * is also written into a text view of the layout.
 */
package lt.cyriza.manopiniginelt;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

public class MyBarChartFragment extends Fragment {
    private BarChart bChart;

    /**
     * Static, so it is shared by all instances; each onCreate replaces it with a new adapter and
     * closes it before returning.
     */
    private static DBAdapter db;
    /**
     * Twenty colors handed to the bar data set in order, so each of the twelve months gets its own
     * color from the first twelve.
     */
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(51, 102, 204), Color.rgb(220, 57, 18), Color.rgb(255, 153, 0),
            Color.rgb(16, 150, 24), Color.rgb(153, 0, 153), Color.rgb(59, 62, 172),
            Color.rgb(0, 153, 198), Color.rgb(221, 68, 119), Color.rgb(102, 170, 0),
            Color.rgb(184, 46, 46), Color.rgb(49, 99, 149), Color.rgb(153, 68, 153),
            Color.rgb(34, 170, 153), Color.rgb(170, 170, 17), Color.rgb(102, 51, 204),
            Color.rgb(230, 115, 0), Color.rgb(139, 7, 7), Color.rgb(50, 146, 98),
            Color.rgb(85, 116, 166), Color.rgb(59, 62, 172)
    };

    /**
     * Both arrays are indexed 0 to 11 by month; monthArray holds the x positions, which equal the
     * index.
     */
    float[] valueArray; // Array for values
    float[] monthArray; // Array for months
    /**
     * The minimum stays 0 and the maximum is raised to the largest monthly total; when every month
     * is zero both bounds are 0.
     */
    float yAxisMinValue;
    float yAxisMaxValue;
    // Retrieve currency from budget
    int currency;
    /**
     * ISO code looked up from the budget's currency and passed to MyMarkerView, which turns it
     * into a symbol.
     */
    String currencySymbol;
    int selectedBudgetID;
    int transactionType;
    int dataYear;
    String startDate, endDate, link;
    boolean transactionsFlag;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        db = new DBAdapter(getActivity());
        db.open();
        valueArray = new float[12];
        monthArray = new float[12];
        yAxisMinValue = 0;
        yAxisMaxValue = 0;

        // Getting settings value
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read once before the loops; the same flag goes as the last argument to every monthly
        // income or expense query.
        transactionsFlag = sharedPreferences.getBoolean("includeTransactions", false);

        Bundle bundle = this.getArguments();
        // Without arguments nothing is queried, every monthly value stays 0 and the year shows as
        // 0.
        if (bundle != null) {
            dataYear = bundle.getInt("dataYear");
            transactionType = bundle.getInt("transactionType");
            selectedBudgetID = bundle.getInt("selectedBudgetID");
            currency = db.getBudgetCurrency(selectedBudgetID);
            currencySymbol = db.getCurrencyIso(currency);

            // Any transaction type other than 1 or 2 leaves both arrays at zero.
            if(transactionType == 1) {
                // Income
                for (int i = 0; i < 12; i++) {

                    // The month index i (0 to 11) and the year go to DateHelper for this month's
                    // bounds; startDate and endDate are overwritten on each pass.
                    startDate = DateHelper.monthStart(i, dataYear);
                    endDate = DateHelper.monthEnd(i, dataYear);

                    // Setting income amount of selected month
                    float monthTotal = transactionsFlag ? (float)db.getIncomeSize(selectedBudgetID, startDate, endDate, 0, true) : (float)db.getIncomeSize(selectedBudgetID, startDate, endDate, 0, false);
                    valueArray[i] = monthTotal;
                    monthArray[i] = i;
                    // Running maximum: totals of 120, 450 and 300 leave yAxisMaxValue at 450,
                    // which becomes the top of the left axis.
                    if(yAxisMaxValue < monthTotal){
                        yAxisMaxValue = monthTotal;
                    }

                }
            } else if(transactionType == 2) {
                // Expenses
                for (int i = 0; i < 12; i++) {

                    startDate = DateHelper.monthStart(i, dataYear);
                    endDate = DateHelper.monthEnd(i, dataYear);

                    // Setting expense amount of selected month
                    float monthTotal = transactionsFlag ? (float)db.getExpenseSize(selectedBudgetID, startDate, endDate, 0, true) : (float)db.getExpenseSize(selectedBudgetID, startDate, endDate, 0, false);
                    valueArray[i] = monthTotal;
                    monthArray[i] = i;
                    if(yAxisMaxValue < monthTotal){
                        yAxisMaxValue = monthTotal;
                    }

                }
            }
        }
        // Closed here, so the later methods use only the computed arrays and fields, never the
        // database.
        db.close();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bar_chart, container, false);
        // The chart is taken from the inflated layout; setChartData below needs it found.
        bChart = v.getRootView().findViewById(R.id.chart);


        setChartData();

        TextView textYear = v.findViewById(R.id.textDateInfo);
        // Concatenating with an empty string turns the year into text, since setText with a bare
        // int would be taken as a string resource id.
        textYear.setText("" + dataYear);


        return v;
    }

    public void setChartData() {
            // Hide legend
            Legend l = bChart.getLegend();
            l.setEnabled(false);


            // Month names are indexed by the bar's x value, so this array needs at least twelve
            // entries; granularity 1 keeps labels on whole months only.
            final String[] months = getResources().getStringArray(R.array.dateSelector_Months);
            // Casts the axis value to an index, e.g. x value 2.0 selects months[2].
            IAxisValueFormatter formatter = (value, axis) -> months[(int) value];

            YAxis yleft = bChart.getAxisLeft();
            YAxis yright = bChart.getAxisRight();
            XAxis xAxis = bChart.getXAxis();
            // Adjusting size of the x axis labels
            xAxis.setTextSize(12);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(true);
            xAxis.setDrawGridLines(false);
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(formatter);

            // Adjusting axis
            yleft.setTextSize(12);
            yleft.setDrawLabels(true);
            yleft.setDrawAxisLine(true);
            yleft.setDrawGridLines(false);
            // Fixed bounds from onCreate, so the tallest bar reaches exactly the top of the axis.
            yleft.setAxisMinimum(yAxisMinValue);
            yleft.setAxisMaximum(yAxisMaxValue);

            yright.setDrawAxisLine(false);
            yright.setDrawGridLines(false);
            // The right axis draws nothing, leaving only the left axis labelled.
            yright.setDrawLabels(false);

            // create a custom MarkerView (extend MarkerView)
            MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view, currencySymbol);

            // set the marker to the chart
            mv.setChartView(bChart);
            bChart.setMarker(mv);

            BarData cd = new BarData(buildDataSet());
            // A bar width of 0.9 of the one-unit spacing between months leaves a small gap between
            // bars.
            cd.setBarWidth(0.90f);

            bChart.setData(cd);
            bChart.getDescription().setEnabled(false);
            // Fitting bars pads the x range by half a bar at each end, so the first and last bars
            // are drawn whole.
            bChart.setFitBars(true);
            bChart.setScaleEnabled(false);
            //Disable double tap zoom
            bChart.setDoubleTapToZoomEnabled(false);
            bChart.setBackgroundColor(Color.rgb(255, 255, 255));
            bChart.invalidate();
            bChart.setDrawBorders(false);
            bChart.setDrawValueAboveBar(true);
    }

    private BarDataSet buildDataSet() {
        ArrayList<BarEntry> entries = new ArrayList<>();

        // One entry per month, with x the month index and y that month's total.
        for(int i = 0; i < monthArray.length; i++)
            entries.add(new BarEntry(monthArray[i], valueArray[i]));

        BarDataSet set = new BarDataSet(entries, "");

        ArrayList<Integer> colors = new ArrayList<>();

        for (int c : COLORFUL_COLORS)
            colors.add(c);

        // Holo blue follows the twenty colors as a twenty-first; bars take colors by their index
        // in order.
        colors.add(ColorTemplate.getHoloBlue());
        set.setColors(colors);
        set.setValueTextColor(Color.rgb(155, 155, 155));

        return set;
    }

}
