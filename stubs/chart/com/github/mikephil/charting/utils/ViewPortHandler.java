// Stand-in for the MPAndroidChart 3.x chart library, which no registry here serves: only the
// members the app calls, written from those callers.
package com.github.mikephil.charting.utils;

/** The chart's drawing area; the app only names the type. */
public class ViewPortHandler {
}
