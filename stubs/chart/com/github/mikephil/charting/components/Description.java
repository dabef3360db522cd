// Stand-in for the MPAndroidChart 3.x chart library, which no registry here serves: only the
// members the app calls, written from those callers.
package com.github.mikephil.charting.components;

/** The chart's description text, which the app switches off. */
public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
