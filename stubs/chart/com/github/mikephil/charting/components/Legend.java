// Stand-in for the MPAndroidChart 3.x chart library, which no registry here serves: only the
// members the app calls, written from those callers.
package com.github.mikephil.charting.components;

/** The chart's legend. The app switches it off and the plain chart draws none: its settings change nothing. */
public class Legend {
    public enum LegendVerticalAlignment { BOTTOM }
    public enum LegendHorizontalAlignment { CENTER }
    public enum LegendOrientation { HORIZONTAL }

    public void setWordWrapEnabled(boolean enabled) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setDrawInside(boolean enabled) {
    }

    public void setEnabled(boolean enabled) {
    }
}
