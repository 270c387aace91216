// Stand-in for MPAndroidChart's BarChart (MPAndroidChart is served by no registry): a View that
// holds its data and settings and draws plain bars (values, x labels and the marker as set). A tap
// selects the bar under it, highlights it and tells the OnChartValueSelectedListener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class BarChart extends View {
    /** The share of one x step that a bar covers. */
    private static final float BAR_WIDTH = 0.85f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF area = new RectF();
    private BarData data;
    private IMarker marker;
    private boolean drawMarkers = true;
    private boolean drawValueAboveBar = true;
    private boolean scaleEnabled = true;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.BLACK;
    private OnChartValueSelectedListener listener;
    private Highlight highlight;
    private float xMin, xMax, yMin, yMax;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /**
     * This stub draws no y axis at all and uses only the left axis's minimum and maximum to scale
     * the bars, whereas MPAndroidChart draws the labels, lines and grid of both axes.
     */
    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * The description is held but never drawn here, unlike MPAndroidChart, which draws its text in
     * a corner of the chart while it is enabled.
     */
    public Description getDescription() {
        return description;
    }

    /**
     * The legend is never drawn by this stub, whereas MPAndroidChart draws it while it is enabled.
     */
    public Legend getLegend() {
        return legend;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public void setDrawMarkers(boolean enabled) {
        this.drawMarkers = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    /**
     * The flag is stored but nothing reads it. The stub has no pinch or double-tap zoom, which
     * MPAndroidChart turns on or off with this call.
     */
    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        this.noDataTextColor = color;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** Selected entries: none, or the one highlighted. */
    public Highlight[] getHighlighted() {
        return highlight == null ? null : new Highlight[]{highlight};
    }

    /** Highlights the entry h names (none when h is null or names none) and refreshes the marker for it. */
    public void highlightValue(Highlight h) {
        BarEntry e = entryFor(h);
        highlight = e == null ? null : h;
        if (e != null && drawMarkers && marker != null) {
            marker.refreshContent(e, h);
        }
        invalidate();
    }

    private BarEntry entryFor(Highlight h) {
        if (h == null || data == null || h.getDataSetIndex() >= data.getDataSets().size()) {
            return null;
        }
        IBarDataSet set = data.getDataSets().get(h.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            if (set.getEntryForIndex(i).getX() == h.getX()) {
                return set.getEntryForIndex(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only the touch's x picks a bar, and a tap on the bar already highlighted keeps it
            // highlighted, whereas MPAndroidChart clears the highlight on a second tap of the same
            // bar.
            Highlight h = highlightAt(event.getX());
            highlightValue(h);
            if (listener != null) {
                if (highlight != null) {
                    listener.onValueSelected(entryFor(highlight), highlight);
                } else {
                    listener.onNothingSelected();
                }
            }
            performClick();
        }
        return true;
    }

    private Highlight highlightAt(float px) {
        fitArea();
        float x = xMin + (px - area.left) / area.width() * (xMax - xMin);
        for (int d = 0; d < data.getDataSets().size(); d++) {
            IBarDataSet set = data.getDataSets().get(d);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (Math.abs(e.getX() - x) <= BAR_WIDTH / 2) {
                    return new Highlight(e.getX(), e.getY(), d);
                }
            }
        }
        return null;
    }

    /** The drawing area and the value ranges it shows. */
    private void fitArea() {
        float density = getResources().getDisplayMetrics().density;
        float pad = (xAxis.getTextSize() + 8) * density;
        area.set(pad, pad, getWidth() - pad, getHeight() - pad);
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = 0;
        yMax = 0;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX() - 0.5f);
                xMax = Math.max(xMax, e.getX() + 0.5f);
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (!Float.isNaN(axisLeft.getAxisMinimum())) {
            yMin = axisLeft.getAxisMinimum();
        }
        if (!Float.isNaN(axisLeft.getAxisMaximum())) {
            yMax = axisLeft.getAxisMaximum();
        }
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }
    }

    private float px(float x) {
        return area.left + (x - xMin) / (xMax - xMin) * area.width();
    }

    private float py(float y) {
        return area.bottom - (y - yMin) / (yMax - yMin) * area.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        int count = 0;
        if (data != null) {
            for (IBarDataSet set : data.getDataSets()) {
                count += set.getEntryCount();
            }
        }
        if (count == 0) {
            paint.setColor(noDataTextColor);
            paint.setTextSize(12 * density);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        fitArea();
        paint.setTextSize(10 * density);
        for (int d = 0; d < data.getDataSets().size(); d++) {
            IBarDataSet set = data.getDataSets().get(d);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float top = py(Math.max(e.getY(), 0));
                RectF bar = new RectF(px(e.getX() - BAR_WIDTH / 2), top,
                        px(e.getX() + BAR_WIDTH / 2), py(Math.min(e.getY(), 0)));
                paint.setColor(set.getColor());
                canvas.drawRect(bar, paint);
                if (highlight != null && highlight.getDataSetIndex() == d && highlight.getX() == e.getX()) {
                    paint.setColor(set.getHighLightColor());
                    paint.setAlpha(set.getHighLightAlpha());
                    canvas.drawRect(bar, paint);
                }
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(Color.BLACK);
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), bar.centerX(),
                            drawValueAboveBar ? top - 4 * density : top + 14 * density, paint);
                }
            }
        }
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            // At most about six labels, so they do not overlap.
            IBarDataSet set = data.getDataSets().get(0);
            int step = Math.max(1, (set.getEntryCount() + 5) / 6);
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(xAxis.getTextSize() * density);
            float y = xAxis.getPosition() == XAxis.XAxisPosition.TOP
                    ? area.top - 4 * density : area.bottom + (xAxis.getTextSize() + 2) * density;
            for (int i = 0; i < set.getEntryCount(); i += step) {
                float x = set.getEntryForIndex(i).getX();
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(x), px(x), y, paint);
            }
        }
        BarEntry e = entryFor(highlight);
        if (e != null && drawMarkers && marker != null) {
            marker.draw(canvas, px(e.getX()), py(e.getY()));
        }
    }
}
