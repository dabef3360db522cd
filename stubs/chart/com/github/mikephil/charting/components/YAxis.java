// Stand-in for the MPAndroidChart 3.x chart library, which no registry here serves: only the
// members the app calls, written from those callers.
package com.github.mikephil.charting.components;

/** A y axis; data sets depend on the left one. */
public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT }
}
