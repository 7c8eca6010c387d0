// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves:
// only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain View that keeps the bars and lines it is given and draws them simply: bars side by side
 * in each x slot, lines as straight segments, axis lines and the x labels. It draws no
 * description text and does not animate.
 */
public class CombinedChart extends View {

    /**
     * Only BAR and LINE exist here, where MPAndroidChart's DrawOrder also has BUBBLE, CANDLE and
     * SCATTER.
     */
    public enum DrawOrder {
        BAR, LINE
    }

    private CombinedData data;
    private DrawOrder[] drawOrder = {DrawOrder.BAR, DrawOrder.LINE};
    private boolean drawGridBackground = true;
    private boolean drawBorders = false;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(CombinedData data) {
        this.data = data;
        invalidate();
    }

    public CombinedData getData() {
        return data;
    }

    public void setDescriptionColor(int color) {
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    /**
     * The order takes effect at the next draw, whereas MPAndroidChart needs it set before setData.
     */
    public void setDrawOrder(DrawOrder[] order) {
        drawOrder = order;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Draws the chart at once; the stand-in has no animation. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /**
     * Unlike MPAndroidChart, this draws no legend, no y-axis labels and no highlight, and the view
     * handles no touch, drag or zoom.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this draws nothing, where MPAndroidChart shows its no-data text.
        if (data == null)
            return;
        float density = getResources().getDisplayMetrics().density;
        float labelSize = xAxis.getTextSize() * density;
        float left = 8 * density, top = 8 * density;
        float right = getWidth() - 8 * density;
        float bottom = getHeight() - labelSize - 8 * density;
        if (right <= left || bottom <= top)
            return;

        List<BarDataSet> bars = data.getBarData() == null ? new ArrayList<BarDataSet>() : data.getBarData().getDataSets();
        List<LineDataSet> lines = data.getLineData() == null ? new ArrayList<LineDataSet>() : data.getLineData().getDataSets();

        // x slots: one per label, or more if an entry lies beyond the labels
        int slots = data.getXVals() == null ? 0 : data.getXVals().size();
        float yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        List<List<? extends Entry>> all = new ArrayList<List<? extends Entry>>();
        for (BarDataSet set : bars)
            all.add(set.getEntries());
        for (LineDataSet set : lines)
            all.add(set.getEntries());
        for (List<? extends Entry> entries : all) {
            for (Entry e : entries) {
                slots = Math.max(slots, e.getXIndex() + 1);
                yMin = Math.min(yMin, e.getVal());
                yMax = Math.max(yMax, e.getVal());
            }
        }
        if (slots == 0)
            return;
        if (yMax < yMin) {
            yMin = 0;
            yMax = 1;
        }
        if (axisLeft.isStartAtZeroEnabled())
            yMin = Math.min(0, yMin);
        if (yMax <= yMin)
            yMax = yMin + 1;

        float slot = (right - left) / slots;

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }

        for (DrawOrder order : drawOrder) {
            if (order == DrawOrder.BAR) {
                paint.setStyle(Paint.Style.FILL);
                float barWidth = bars.isEmpty() ? 0 : slot * 0.8f / bars.size();
                for (int s = 0; s < bars.size(); s++) {
                    List<BarEntry> entries = bars.get(s).getEntries();
                    for (int i = 0; i < entries.size(); i++) {
                        Entry e = entries.get(i);
                        float x = left + e.getXIndex() * slot + slot * 0.1f + s * barWidth;
                        paint.setColor(bars.get(s).getColor(i));
                        canvas.drawRect(x, yToPixel(e.getVal(), yMin, yMax, top, bottom), x + barWidth,
                                yToPixel(Math.max(yMin, 0), yMin, yMax, top, bottom), paint);
                    }
                }
            } else if (order == DrawOrder.LINE) {
                paint.setStyle(Paint.Style.STROKE);
                for (LineDataSet set : lines) {
                    Path path = new Path();
                    List<Entry> entries = set.getEntries();
                    for (int i = 0; i < entries.size(); i++) {
                        Entry e = entries.get(i);
                        float x = left + (e.getXIndex() + 0.5f) * slot;
                        float y = yToPixel(e.getVal(), yMin, yMax, top, bottom);
                        if (i == 0)
                            path.moveTo(x, y);
                        else
                            path.lineTo(x, y);
                    }
                    paint.setColor(set.getColor(0));
                    paint.setStrokeWidth(set.getLineWidth() * density);
                    canvas.drawPath(path, paint);
                }
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(Color.DKGRAY);
        if (drawBorders)
            canvas.drawRect(left, top, right, bottom, paint);
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled())
            canvas.drawLine(left, bottom, right, bottom, paint);
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled())
            canvas.drawLine(left, top, left, bottom, paint);
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled())
            canvas.drawLine(right, top, right, bottom, paint);

        if (xAxis.isEnabled() && data.getXVals() != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(labelSize);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < data.getXVals().size(); i += xAxis.getLabelsToSkip() + 1)
                canvas.drawText(data.getXVals().get(i), left + (i + 0.5f) * slot, bottom + labelSize + 2 * density, paint);
        }
    }

    private static float yToPixel(float val, float yMin, float yMax, float top, float bottom) {
        return bottom - (val - yMin) / (yMax - yMin) * (bottom - top);
    }
}
