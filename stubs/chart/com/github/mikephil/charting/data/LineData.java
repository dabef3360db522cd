// Stand-in for the MPAndroidChart 3.x chart library, which no registry here serves: only the
// members the app calls, written from those callers.
package com.github.mikephil.charting.data;

/** The line series of a chart. */
public class LineData extends ChartData<LineDataSet> {
}
