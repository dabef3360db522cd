// Stand-in for the MPAndroidChart 3.x chart library, which no registry here serves: only the
// members the app calls, written from those callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

/**
 * A plain chart of bars and lines over the left axis. It shows at most the visible x range from
 * the x axis minimum, scrolls sideways when dragged, and reports a tap on a bar to its listener
 * with that bar's entry and highlight; a tap beside the bars, or on the highlighted bar again,
 * selects nothing.
 */
public class CombinedChart extends View {
    public enum DrawOrder { LINE, BAR }

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private CombinedData data;
    private Highlight highlighted;
    private OnChartValueSelectedListener listener;
    private MarkerView marker;
    private DrawOrder[] drawOrder = { DrawOrder.BAR, DrawOrder.LINE };
    private float visibleXRange = Float.MAX_VALUE;
    private float viewX = -Float.MAX_VALUE;
    private float downX, downViewX;
    private boolean dragging;

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * This stub never draws the description or the legend, while MPAndroidChart draws both by
     * default.
     */
    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /**
     * The right axis is never drawn or used in this stub. In MPAndroidChart it is enabled by
     * default and drawn.
     */
    public YAxis getAxisRight() {
        return axisRight;
    }

    // The plain chart has no grid background, bar shadows, stacked bars or scaling, which the app
    // switches off: these settings change nothing.
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setDrawOrder(DrawOrder[] order) {
        drawOrder = order;
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleXRange = range;
        invalidate();
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(CombinedData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public CombinedData getData() {
        return data;
    }

    public LineData getLineData() {
        return data == null ? null : data.getLineData();
    }

    /** Drops the data and the highlight. */
    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        if (data != null)
            data.notifyDataChanged();
        viewX = Math.max(xMin(), Math.min(viewX, xMax() - xRange()));
        invalidate();
    }

    /** Highlights a value without telling the listener; null removes the highlight. */
    public void highlightValue(Highlight highlight) {
        highlighted = highlight;
        invalidate();
    }

    /** The plain chart draws its data at once. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    private float xMin() {
        return data == null ? 0 : xAxis.getAxisMinimum(data.getXMin() - 0.5f);
    }

    private float xMax() {
        return data == null ? 1 : xAxis.getAxisMaximum(data.getXMax() + 0.5f);
    }

    private float xRange() {
        return Math.max(0.001f, Math.min(visibleXRange, xMax() - xMin()));
    }

    private float yMin() {
        return axisLeft.getAxisMinimum(data.getYMin());
    }

    private float yMax() {
        return Math.max(yMin() + 1, axisLeft.getAxisMaximum(data.getYMax()));
    }

    private float bottom() {
        return getHeight() - 16 * density;
    }

    private float pixelX(float x) {
        return (x - viewX) * getWidth() / xRange();
    }

    private float pixelY(float y) {
        float v = Math.max(yMin(), Math.min(yMax(), y));
        return bottom() - (v - yMin()) * (bottom() - 4 * density) / (yMax() - yMin());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSets().isEmpty())
            return;
        paint.setTextSize(10 * density);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(0, bottom(), getWidth(), bottom(), paint);
        float labelStep = Math.max(xAxis.getGranularity(),
                (float) Math.ceil(paint.measureText("CH00") * 1.5f * xRange() / getWidth()));
        for (float x = (float) Math.ceil(viewX); x <= viewX + xRange(); x += labelStep) {
            String label = xAxis.getFormattedLabel(x);
            canvas.drawText(label, pixelX(x) - paint.measureText(label) / 2, getHeight() - 4 * density, paint);
        }
        if (axisLeft.isEnabled()) {
            for (int i = 0; i <= 4; i++) {
                float y = yMin() + (yMax() - yMin()) * i / 4;
                canvas.drawText(axisLeft.getFormattedLabel(y), 2 * density, pixelY(y) + 10 * density, paint);
            }
        }
        for (DrawOrder order : drawOrder) {
            if (order == DrawOrder.BAR && data.getBarData() != null)
                drawBars(canvas, data.getBarData());
            else if (order == DrawOrder.LINE && data.getLineData() != null)
                drawLines(canvas, data.getLineData());
        }
        Entry entry = highlightedEntry();
        if (marker != null && entry != null) {
            marker.refreshContent(entry, highlighted);
            // This stub draws the marker at the bar's x on the zero line, where MPAndroidChart
            // places it at the highlight's drawn position.
            marker.draw(canvas, pixelX(entry.getX()), pixelY(0));
        }
    }

    private void drawBars(Canvas canvas, BarData bars) {
        float half = bars.getBarWidth() / 2;
        paint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < bars.getDataSets().size(); s++) {
            BarDataSet set = bars.getDataSets().get(s);
            for (int i = 0; i < set.getEntries().size(); i++) {
                BarEntry e = set.getEntries().get(i);
                float top = Math.min(pixelY(0), pixelY(e.getY()));
                float bottom = Math.max(pixelY(0), pixelY(e.getY()));
                paint.setColor(set.getColor(i));
                canvas.drawRect(pixelX(e.getX() - half), top, pixelX(e.getX() + half), bottom, paint);
                if (highlighted != null && highlighted.getX() == e.getX()) {
                    paint.setColor(Color.argb(120, 0, 0, 0));
                    canvas.drawRect(pixelX(e.getX() - half), top, pixelX(e.getX() + half), bottom, paint);
                }
            }
        }
    }

    private void drawLines(Canvas canvas, LineData lines) {
        for (LineDataSet set : lines.getDataSets()) {
            // This stub draws no circles at the points, while MPAndroidChart line data sets draw
            // them by default.
            Path path = new Path();
            for (int i = 0; i < set.getEntries().size(); i++) {
                Entry e = set.getEntries().get(i);
                if (i == 0)
                    path.moveTo(pixelX(e.getX()), pixelY(e.getY()));
                else
                    path.lineTo(pixelX(e.getX()), pixelY(e.getY()));
            }
            paint.setColor(set.getColor(0));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            if (!set.isDrawValuesEnabled())
                continue;
            // This stub always draws values in black with one decimal, while MPAndroidChart uses
            // each data set's value text colour and value formatter.
            paint.setColor(Color.BLACK);
            paint.setTextSize(set.getValueTextSize() * density);
            paint.setTypeface(lines.getValueTypeface());
            for (Entry e : set.getEntries()) {
                String text = Utils.formatNumber(e.getY(), 1, true);
                canvas.drawText(text, pixelX(e.getX()) - paint.measureText(text) / 2, pixelY(e.getY()) - 4 * density, paint);
            }
        }
    }

    private Entry highlightedEntry() {
        if (highlighted == null || data.getBarData() == null)
            return null;
        for (BarDataSet set : data.getBarData().getDataSets())
            for (BarEntry e : set.getEntries())
                if (e.getX() == highlighted.getX())
                    return e;
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null)
            return false;
        // This stub handles only drag and tap. MPAndroidChart also zooms on pinch and double tap
        // by default and keeps scrolling after a fling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downViewX = viewX;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
                    dragging = true;
                if (dragging) {
                    viewX = downViewX - (event.getX() - downX) * xRange() / getWidth();
                    notifyDataSetChanged();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging)
                    tap(viewX + event.getX() * xRange() / getWidth());
                return true;
            default:
                return true;
        }
    }

    private void tap(float x) {
        Highlight hit = null;
        BarEntry hitEntry = null;
        BarData bars = data.getBarData();
        if (bars != null) {
            for (int s = 0; s < bars.getDataSets().size(); s++) {
                BarDataSet set = bars.getDataSets().get(s);
                if (!set.isHighlightEnabled())
                    continue;
                for (BarEntry e : set.getEntries()) {
                    if (Math.abs(e.getX() - x) <= bars.getBarWidth() / 2) {
                        hit = new Highlight(e.getX(), e.getY(), s);
                        hitEntry = e;
                    }
                }
            }
        }
        if (hit == null || hit.equalTo(highlighted)) {
            highlightValue(null);
            if (listener != null)
                listener.onNothingSelected();
        } else {
            highlightValue(hit);
            if (listener != null)
                listener.onValueSelected(hitEntry, hit);
        }
    }
}
