/*
 * Meets the chart gesture listener interface with empty callbacks, so gestures on a chart using it
 * trigger nothing here. The activity reference is held but never read.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.view.MotionEvent;

import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

class NoOpChartGestureListener implements OnChartGestureListener {
    final SpectrumAnalyzerActivity activity;

    NoOpChartGestureListener(SpectrumAnalyzerActivity activity) {
        this.activity = activity;
    }

    /**
     * Gesture start and end arrive with the last gesture performed, and both are ignored.
     */
    @Override
    public void onChartGestureStart(MotionEvent me,
                                    ChartTouchListener.ChartGesture
                                            lastPerformedGesture) {

    }


    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener
            .ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }


    /**
     * Fling, scale and translate receive velocities, scale factors and deltas, none of which are
     * used.
     */
    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float
            velocityX,
                             float velocityY) {

    }


    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }


    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }
}
