// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * One slice per entry, its angle in proportion to its value, clockwise from the rotation angle,
 * in a circle as large as the content area allows. The selected slice reaches further out by the
 * data set's selection shift.
 */
public class PieChart extends Chart<PieData> {
    /** Base size of the centre text, in dp; spans in the text scale it. */
    private static final float CENTER_TEXT_SIZE = 12f;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint centerPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private boolean usePercentValues = false;
    private CharSequence centerText = "";
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private float rotationAngle = 270f;
    private boolean drawEntryLabels = true;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextSize(CENTER_TEXT_SIZE * density);
        centerPaint.setColor(Color.BLACK);
    }

    /** When set, each slice shows its share of the total in percent instead of its value. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text != null ? text : "";
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** Colour of the see-through ring around the hole. */
    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    /** 0 (invisible) to 255 (opaque). */
    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** Outer edge of the see-through ring, in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /** Nothing here turns the pie by touch, so there is nothing for this to switch off. */
    public void setRotationEnabled(boolean enabled) {
    }

    /** When set, each slice shows its entry's label under its value. */
    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    /**
     * The slice under (x, y): the angle from the centre picks the slice, and the point must lie
     * between the hole and the slice's outer edge. Anything else gets null.
     */
    @Override
    public Entry getEntryAt(float x, float y) {
        if (data == null) {
            return null;
        }
        List<PieEntry> entries = data.getDataSet().getEntries();
        float total = total();
        if (entries.isEmpty() || total <= 0f) {
            return null;
        }
        float[] circle = circle();
        float dx = x - circle[0];
        float dy = y - circle[1];
        double distance = Math.hypot(dx, dy);
        double angle = Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle;
        angle = ((angle % 360.0) + 360.0) % 360.0;

        PieEntry hit = entries.get(entries.size() - 1); // what rounding leaves at the very end
        float end = 0f;
        for (PieEntry e : entries) {
            end += e.getValue() / total * 360f;
            if (angle < end) {
                hit = e;
                break;
            }
        }
        if (distance < holeRadius(circle[2]) || distance > outerRadius(hit, circle[2])) {
            return null;
        }
        return hit;
    }

    /** The middle of the slice, halfway between the hole and the outer edge. */
    @Override
    MPPointF markerPosition(Entry e) {
        float[] circle = circle();
        List<PieEntry> entries = data.getDataSet().getEntries();
        float total = total();
        float start = rotationAngle;
        for (PieEntry entry : entries) {
            float sweep = entry.getValue() / total * 360f;
            if (entry == e) {
                double middle = Math.toRadians(start + sweep / 2f);
                float radius = (holeRadius(circle[2]) + circle[2]) / 2f;
                return new MPPointF(circle[0] + (float) Math.cos(middle) * radius,
                        circle[1] + (float) Math.sin(middle) * radius);
            }
            start += sweep;
        }
        return new MPPointF(circle[0], circle[1]);
    }

    @Override
    void drawChart(Canvas canvas) {
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float[] circle = circle();
        float cx = circle[0];
        float cy = circle[1];
        float radius = circle[2];
        float hole = holeRadius(radius);
        float total = total();
        float space = entries.size() > 1 ? set.getSliceSpace() * density : 0f;

        if (total > 0f) {
            float start = rotationAngle;
            for (int i = 0; i < entries.size(); i++) {
                PieEntry e = entries.get(i);
                float sweep = e.getValue() / total * 360f;
                slicePaint.setColor(set.getColor(i));
                canvas.drawPath(slice(cx, cy, outerRadius(e, radius), hole, start, sweep, space), slicePaint);
                start += sweep;
            }
        }

        if (drawHole) {
            float ring = radius * transparentCircleRadius / 100f;
            if (ring > hole) {
                slicePaint.setStyle(Paint.Style.STROKE);
                slicePaint.setStrokeWidth(ring - hole);
                slicePaint.setColor(transparentCircleColor);
                slicePaint.setAlpha(transparentCircleAlpha);
                canvas.drawCircle(cx, cy, (ring + hole) / 2f, slicePaint);
                slicePaint.setStyle(Paint.Style.FILL);
            }
            slicePaint.setColor(holeColor);
            canvas.drawCircle(cx, cy, hole, slicePaint);
        }

        if (total > 0f) {
            drawValues(canvas, entries, total, cx, cy, (hole + radius) / 2f);
        }

        if (drawCenterText && centerText.length() > 0) {
            // The largest square inside the hole (or the pie) holds the text.
            int width = Math.max(1, (int) ((drawHole ? hole : radius) * 2f * 0.7071f));
            StaticLayout layout = StaticLayout.Builder
                    .obtain(centerText, 0, centerText.length(), centerPaint, width)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .build();
            canvas.save();
            canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    void addLegendItems(List<String> labels, List<Integer> colors) {
        List<PieEntry> entries = data.getDataSet().getEntries();
        for (int i = 0; i < entries.size(); i++) {
            labels.add(entries.get(i).getLabel());
            colors.add(data.getDataSet().getColor(i));
        }
    }

    /** Each slice's value (or percentage), and its label when asked for, at radius from the centre. */
    private void drawValues(Canvas canvas, List<PieEntry> entries, float total, float cx, float cy, float radius) {
        PercentFormatter formatter = data.getValueFormatter();
        valuePaint.setTextSize(data.getValueTextSize() * density);
        valuePaint.setColor(data.getValueTextColor());
        float lineHeight = valuePaint.descent() - valuePaint.ascent();
        float start = rotationAngle;
        for (PieEntry e : entries) {
            float sweep = e.getValue() / total * 360f;
            double middle = Math.toRadians(start + sweep / 2f);
            float x = cx + (float) Math.cos(middle) * radius;
            float y = cy + (float) Math.sin(middle) * radius;
            float shown = usePercentValues ? e.getValue() / total * 100f : e.getValue();
            String text = formatter != null ? formatter.getFormattedValue(shown) : Utils.formatNumber(shown, 1, false);
            boolean withLabel = drawEntryLabels && e.getLabel() != null;
            float baseline = y - (valuePaint.ascent() + valuePaint.descent()) / 2f;
            if (withLabel) {
                baseline -= lineHeight / 2f;
            }
            canvas.drawText(text, x, baseline, valuePaint);
            if (withLabel) {
                // The label uses the value paint here; the library draws entry labels with their
                // own paint, white by default.
                canvas.drawText(e.getLabel(), x, baseline + lineHeight, valuePaint);
            }
            start += sweep;
        }
    }

    /** An annular sector (a wedge without a hole), trimmed at both sides by half the slice space. */
    private static Path slice(float cx, float cy, float outer, float inner, float start, float sweep, float space) {
        Path path = new Path();
        if (sweep >= 360f) {
            path.addCircle(cx, cy, outer, Path.Direction.CW);
            if (inner > 0f) {
                path.addCircle(cx, cy, inner, Path.Direction.CCW);
            }
            return path;
        }
        float outerTrim = (float) Math.toDegrees(space / 2f / outer);
        if (sweep <= 2f * outerTrim) {
            return path; // thinner than the gaps around it
        }
        path.arcTo(oval(cx, cy, outer), start + outerTrim, sweep - 2f * outerTrim, true);
        float innerTrim = inner > 0f ? (float) Math.toDegrees(space / 2f / inner) : 0f;
        if (inner > 0f && sweep > 2f * innerTrim) {
            path.arcTo(oval(cx, cy, inner), start + sweep - innerTrim, -(sweep - 2f * innerTrim));
        } else {
            double middle = Math.toRadians(start + sweep / 2f);
            path.lineTo(cx + (float) Math.cos(middle) * inner, cy + (float) Math.sin(middle) * inner);
        }
        path.close();
        return path;
    }

    private static RectF oval(float cx, float cy, float radius) {
        return new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    /** {centre x, centre y, radius} in pixels, leaving room for the selection shift. */
    private float[] circle() {
        RectF area = contentArea();
        float shift = data.getDataSet().getSelectionShift() * density;
        float radius = Math.max(0f, Math.min(area.width(), area.height()) / 2f - shift);
        return new float[] {area.centerX(), area.centerY(), radius};
    }

    private float holeRadius(float radius) {
        return drawHole ? radius * holeRadius / 100f : 0f;
    }

    private float outerRadius(Entry e, float radius) {
        return e == selected ? radius + data.getDataSet().getSelectionShift() * density : radius;
    }

    private float total() {
        float total = 0f;
        for (PieEntry e : data.getDataSet().getEntries()) {
            total += e.getValue();
        }
        return total;
    }
}
