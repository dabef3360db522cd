/*
 * Exercises the spectrum screen against a SpectrumService that Robolectric builds before the
 * activity starts, with its binder registered so the activity's bind receives it. Tests tap the
 * input and output charts at chosen x values through dispatched touch events and press the do
 * button, the switch and a menu item. They then check the channel labels, the bar colours, the
 * committed slot and the level line, which the update task replaces with a new data set while it
 * runs.
 */
package com.project.franklin.dcf2_menu_v4_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SpectrumTest extends AppTest {
    ActivityController<SpectrumAnalyzerActivity> screen;
    SpectrumAnalyzerActivity activity;

    /** Starts the screen; as the phone does, the service it binds is created and hands its binder on. */
    @Before
    public void start() {
        SpectrumService service = Robolectric.buildService(SpectrumService.class).create().get();
        // Registering this binder for SpectrumService's component lets the activity's bindService
        // connect to the instance built just above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SpectrumService.class), service.onBind(null));
        screen = launch(SpectrumAnalyzerActivity.class, null);
        activity = screen.get();
        // Tests start only after the output chart has data.
        waitFor(() -> activity.chartOut.chart.getData() != null);
    }

    /** A tap at x on the chart, which shows a fifth of its x range from its minimum of -0.6. */
    static void tap(CombinedChart chart, float x) {
        // This inverts the chart's pixel mapping for a view that starts at -0.6 and spans
        // getXMax()/5 x units. If getXMax() were 62, x = 3 gives 3.6 / 12.4, about 29 % of the
        // width.
        float px = (x + 0.6f) * chart.getWidth() / (chart.getData().getXMax() / 5);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same x with no move in between count as a tap, not a drag.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, 50, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, 50, 0));
    }

    static LineDataSet line(SpectrumAnalyzerActivity activity) {
        return activity.chartIn.chart.getLineData().getDataSets().get(0);
    }

    @Test
    public void bindsTheServiceAndDrawsOneBarPerChannel() {
        // 63 channels give one bar each on both charts and five line points per channel. The first
        // line point is the service's first value for channel 0.
        assertEquals(63, activity.service.getChannelCount());
        assertEquals(63, activity.chartIn.chart.getData().getBarData().getDataSets().get(0).getEntries().size());
        assertEquals(63, activity.chartOut.chart.getData().getBarData().getDataSets().get(0).getEntries().size());
        assertEquals(63 * 5, line(activity).getEntries().size());
        assertEquals((float) activity.service.getChannelValues(0).get(0), line(activity).getEntries().get(0).getY(), 0);
        // The output chart's left axis is capped at the input line's highest value.
        assertEquals(activity.chartIn.combinedData.getLineData().getYMax(), activity.chartOut.leftAxis.getAxisMaximum(0), 0);
    }

    @Test
    public void selectingBarsAndDoCommitsTheSlot() {
        // With no bar selected, "do" has nothing to commit.
        activity.doButton.performClick();
        // A tap at 3 selects input channel CH10 on RF 1 and starts the update task, which then
        // replaces the line data set.
        tap(activity.chartIn.chart, 3);
        assertEquals("CH10", activity.chInLabel.getText().toString());
        assertEquals("RF 1", activity.rfLabel.getText().toString());
        assertTrue(activity.updateTask.isRunning());
        LineDataSet before = line(activity);
        waitFor(() -> line(activity) != before);

        tap(activity.chartOut.chart, 5);
        assertEquals("CH12", activity.chOutLabel.getText().toString());
        // Committing puts input channel 3 into output slot 5, clears the input label and recolours
        // bar 5, while bar 4 keeps another colour.
        activity.doButton.performClick();
        assertEquals(3, activity.service.getSlotChannel(5));
        assertEquals("", activity.chInLabel.getText().toString());
        assertEquals(Color.rgb(192, 255, 140), activity.chartOut.barDataSet.getColor(5));
        assertEquals(Color.rgb(130, 110, 50), activity.chartOut.barDataSet.getColor(4));

        // A further tap at 3.5 on the input chart must stop the update task. After pause and stop,
        // its input centre reads -1.
        tap(activity.chartIn.chart, 3.5f);
        assertFalse(activity.updateTask.isRunning());
        screen.pause().stop();
        assertEquals(-1, activity.updateTask.getCenterX(activity.updateTask.typeIn));
    }

    @Test
    public void levelValuesFollowTheSwitchAndTheMenu() {
        // The input switch toggles value labels on the level line. The menu item turns them on for
        // both charts once a refresh replaces the line.
        assertFalse(line(activity).isDrawValuesEnabled());
        activity.inSwitch.performClick();
        assertTrue(line(activity).isDrawValuesEnabled());
        activity.inSwitch.performClick();
        assertFalse(line(activity).isDrawValuesEnabled());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.spec_levelOn));
        LineDataSet before = line(activity);
        activity.refresh();
        waitFor(() -> line(activity) != before);
        assertNotSame(before, line(activity));
        assertTrue(line(activity).isDrawValuesEnabled());
        assertTrue(activity.chartOut.chart.getLineData().getDataSets().get(0).isDrawValuesEnabled());
    }
}
