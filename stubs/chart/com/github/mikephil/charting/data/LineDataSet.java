// Stand-in for the MPAndroidChart 3.x chart library, which no registry here serves: only the
// members the app calls, written from those callers.
package com.github.mikephil.charting.data;

import java.util.List;

/** A series drawn as a line through its entries. */
public class LineDataSet extends DataSet<Entry> {
    public enum Mode { LINEAR }

    private float lineWidth = 1f;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /** The plain chart draws straight, unfilled lines, as the app asks: these change nothing. */
    public void setFillColor(int color) {
    }

    public void setMode(Mode mode) {
    }
}
