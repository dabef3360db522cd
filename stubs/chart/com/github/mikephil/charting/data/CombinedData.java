// Stand-in for the MPAndroidChart 3.x chart library, which no registry here serves: only the
// members the app calls, written from those callers.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

/** Line and bar data of one chart; its extremes span both. */
public class CombinedData extends ChartData<DataSet<? extends Entry>> {
    private LineData lineData;
    private BarData barData;

    public void setData(LineData data) {
        lineData = data;
        notifyDataChanged();
    }

    public void setData(BarData data) {
        barData = data;
        notifyDataChanged();
    }

    public LineData getLineData() {
        return lineData;
    }

    public BarData getBarData() {
        return barData;
    }

    @Override
    public void notifyDataChanged() {
        dataSets.clear();
        if (lineData != null)
            dataSets.addAll(lineData.getDataSets());
        if (barData != null)
            dataSets.addAll(barData.getDataSets());
        super.notifyDataChanged();
    }

    @Override
    public void clearValues() {
        lineData = null;
        barData = null;
        super.clearValues();
    }

    @Override
    public void setValueTypeface(Typeface typeface) {
        super.setValueTypeface(typeface);
        if (lineData != null)
            lineData.setValueTypeface(typeface);
        if (barData != null)
            barData.setValueTypeface(typeface);
    }
}
