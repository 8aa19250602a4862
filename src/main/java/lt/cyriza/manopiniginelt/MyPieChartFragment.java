/*
 * Shows a pie chart of category amounts passed as fragment arguments: the values, their labels,
 * their total and a currency symbol. onCreate copies the arguments into fields, and onCreateView
 * inflates the layout and calls setData, which adds a slice for each positive value, shows
 * percentages on the slices and puts the total in the center. Tapping a slice replaces the center
 * text with that slice's amount and shows its label in a text view; clearing the selection
 * restores the total and empties the label.
 */
package lt.cyriza.manopiniginelt;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.List;

public class MyPieChartFragment extends Fragment {
    private PieChart pChart;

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
     * Parallel arrays: nameArray[i] labels doubleArray[i], so nameArray must reach every index
     * that holds a positive value.
     */
    String[] nameArray; // Array for labels
    Double[] doubleArray; // Array for values
    Double sum;

    String currencySymbol;
    TextView selectedCategoryText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            doubleArray = (Double[]) bundle.getSerializable("doubleArray");
            nameArray = bundle.getStringArray("nameArray");
            // Bundle.getDouble gives 0.0 when the key is missing.
            sum = bundle.getDouble("sum");
            currencySymbol = bundle.getString("currencySymbol");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pie_chart, container, false);
        pChart = (PieChart) v.getRootView().findViewById(R.id.chart);

        // Runs before selectedCategoryText is found; the listener set inside reads that field only
        // on a later tap, by which time it is assigned.
        setData(doubleArray, sum, nameArray);

        selectedCategoryText = v.findViewById(R.id.textSelectedCategory);

        return v;
    }



    private void setData(Double[] doubleArray, Double sum, String[] nameArray) {

        /* Percentages */
        pChart.setUsePercentValues(true);
        pChart.getDescription().setEnabled(false);
        pChart.setExtraOffsets(5, 10, 5, 5);
        pChart.setDragDecelerationFrictionCoef(0.95f);
        //Center of pie chart
        pChart.setCenterText(generateCenterSpannableText(" " + String.format("%.2f", sum) + " " + currencySymbol));
        // The initial center text shows the total with two decimals in the default locale's
        // format, e.g. 1234.5 becomes "1234.50" before the symbol.
        pChart.setDrawHoleEnabled(true);
        pChart.setHoleColor(Color.WHITE); // Color of the pie chart center
        pChart.setTransparentCircleColor(Color.WHITE);
        pChart.setTransparentCircleAlpha(110);
        pChart.setHoleRadius(50f);
        pChart.setTransparentCircleRadius(61f);
        // The center text is drawn inside the hole, which covers half the radius, and the
        // translucent ring reaches 61 percent of it.
        pChart.setDrawCenterText(true);
        pChart.setRotationAngle(90);
        // With touch rotation off, slices stay at the fixed 90-degree start angle.
        pChart.setRotationEnabled(false);
        pChart.setHighlightPerTapEnabled(true);
        List<PieEntry> entries = new ArrayList<>(); //Creating an array of entries

        // A missing values array gives an empty chart instead of failing.
        int count = (doubleArray != null) ? doubleArray.length : 0; //Getting array lenght
        for (int i = 0; i < count; i++) {
            // Setting entries for each category
            if (doubleArray[i] > 0) {
                entries.add(new PieEntry(doubleArray[i].floatValue(), nameArray[i]));
            }

        }

        PieDataSet dataSet = new PieDataSet(entries, ""); //Using data set of an array

        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        // add a lot of colors

        ArrayList<Integer> colors = new ArrayList<>();

        // Slices take colors in entry order from these twenty colors followed by holo blue.
        for (int c : COLORFUL_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet); //Setting values to the pie graph
        // With percent mode on, slice values are drawn as shares of the slice total, so amounts of
        // 30 and 70 show as thirty and seventy percent.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(12f); //Setting value text size (number on pie graph)
        data.setValueTextColor(Color.WHITE); //Setting color
        pChart.setData(data);
        pChart.invalidate();
        // Category names stay off the slices and appear only in the legend, which wraps onto more
        // lines when it is too wide.
        pChart.setDrawEntryLabels(false); //Disable drawing entry labels
        Legend l = pChart.getLegend();
        l.setTextSize(14);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(1f);
        l.setYOffset(5f);
        l.setWordWrapEnabled(true);
        l.setEnabled(true);
        pChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

                // Every entry here is a PieEntry, so the cast holds; getValue gives the raw
                // amount, not the percentage.
                PieEntry pe = (PieEntry) e;
                pChart.setCenterText(generateCenterSpannableText(String.format("%.2f", pe.getValue()) + " " + currencySymbol));
                selectedCategoryText.setText("" + pe.getLabel());
            }

            @Override
            public void onNothingSelected() {
                pChart.setCenterText(generateCenterSpannableText(String.format("%.2f", sum) + " " + currencySymbol));
                selectedCategoryText.setText("");
            }
        });
    }

    private SpannableString generateCenterSpannableText(String centerText) {

        SpannableString s = new SpannableString(centerText);
        // Enlarges the whole string to 1.7 times the chart's center text size.
        s.setSpan(new RelativeSizeSpan(1.7f), 0, centerText.length(), 0);
        return s;
    }

}
