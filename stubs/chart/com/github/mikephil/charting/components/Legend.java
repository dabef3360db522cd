// Stand-in for the MPAndroidChart 3.x chart library, which no registry here serves: only the
// members the app calls, written from those callers.
package com.github.mikephil.charting.components;

/** The chart's legend. The app switches it off, so the plain chart keeps its layout settings only. */
public class Legend {
    public enum LegendVerticalAlignment { BOTTOM }
    public enum LegendHorizontalAlignment { CENTER }
    public enum LegendOrientation { HORIZONTAL }

    private boolean enabled = true;
    private boolean wordWrap, drawInside;
    private LegendVerticalAlignment verticalAlignment;
    private LegendHorizontalAlignment horizontalAlignment;
    private LegendOrientation orientation;

    public void setWordWrapEnabled(boolean enabled) {
        wordWrap = enabled;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        verticalAlignment = alignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    public void setDrawInside(boolean enabled) {
        drawInside = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
