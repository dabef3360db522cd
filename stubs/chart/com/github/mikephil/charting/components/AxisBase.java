// Stand-in for the MPAndroidChart 3.x chart library, which no registry here serves: only the
// members the app calls, written from those callers.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** An axis: its fixed bounds (where set), step, label formatter and visibility. */
public abstract class AxisBase {
    Float axisMinimum, axisMaximum;
    float granularity = 1f;
    boolean enabled = true;
    IAxisValueFormatter valueFormatter;

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /** The fixed minimum, or the given data minimum where none is set. */
    public float getAxisMinimum(float dataMin) {
        return axisMinimum != null ? axisMinimum : dataMin;
    }

    public float getAxisMaximum(float dataMax) {
        return axisMaximum != null ? axisMaximum : dataMax;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The plain chart draws no grid lines, which the app switches off. */
    public void setDrawGridLines(boolean enabled) {
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The label of an axis value, through the formatter where one is set. */
    public String getFormattedLabel(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, this)
                : com.github.mikephil.charting.utils.Utils.formatNumber(value, 0, false);
    }
}
