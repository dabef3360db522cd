// Stand-in for the MPAndroidChart 3.x chart library, which no registry here serves: only the
// members the app calls, written from those callers.
package com.github.mikephil.charting.components;

/** The chart's description text. The app switches it off and the plain chart draws none. */
public class Description {
    public void setEnabled(boolean enabled) {
    }
}
