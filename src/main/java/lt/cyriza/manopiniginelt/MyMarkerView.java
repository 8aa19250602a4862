/*
 * Chart popup that shows the touched value with no decimals, followed by a currency symbol, and
 * places itself centered above the touched point.
 */
package lt.cyriza.manopiniginelt;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import java.util.Currency;

/**
 * Custom implementation of the MarkerView.
 */
public class MyMarkerView extends MarkerView {

    private final TextView tvContent;
    private String cSymbol;

    public MyMarkerView(Context context, int layoutResource, String currencyCode) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
        // The given code must be a valid ISO 4217 currency code or Currency.getInstance throws;
        // the symbol's form depends on the default locale.
        this.cSymbol = Currency.getInstance(currencyCode).getSymbol();
    }
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // Candle entries show their high, and every other entry shows its y value.
        if (e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;
            tvContent.setText("" + Utils.formatNumber(ce.getHigh(), 0, false) + " " + cSymbol);
        } else {

            tvContent.setText("" + Utils.formatNumber(e.getY(), 0, false) + " " + cSymbol);
        }
        super.refreshContent(e, highlight);
    }
    // override this to change the offset / position of the MarkerView
    @Override
    public MPPointF getOffset() {
        // Shifts left by half the width and up by the full height: a 120 by 40 popup gets (-60,
        // -40), so it sits above the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
