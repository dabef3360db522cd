/*
 * Ties chart selection to the activity's update task. Selecting a bar entry starts the task if it
 * is idle and runs the update runnable on a new thread. It also records the bar's X and highlight
 * as the input channel and fills the channel and RF labels. Clearing the selection, or picking any
 * other entry, stops the task and resets the input centre to none.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.util.Log;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * The type Chart value selection listener.
 */
class ChartValueSelectionListener implements OnChartValueSelectedListener {
    final SpectrumAnalyzerActivity activity;

    ChartValueSelectionListener(SpectrumAnalyzerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNothingSelected() {
        Log.e("SpectrumAnalyzer", "onNothingSelected");

        if(activity.updateTask.isRunning())
            activity.updateTask.stopUpdateTask();

        // Reset the selected X back to no channel
        activity.updateTask.setCenterX(activity.updateTask.typeNone, activity.updateTask.typeIn);

        activity.chInLabel.setText("");
        activity.rfLabel.setText("");
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

        Log.e("SpectrumAnalyzer", "onValueSelected:" + "Highlight=" + h
                .toString
                        ());

        if (e instanceof BarEntry) {

            Log.e("SpectrumAnalyzer", "onValueSelected:" + "BarEntry " +
                    e);

            if (!activity.updateTask.isRunning())
                activity.updateTask.startUpdateTask();

            // A new thread is started on every bar selection, even when the task was already
            // running.
            new Thread(activity.updateRunnable).start();

            // The highlight X is truncated to an int and used both as the centre and as the
            // channel index for the label below.
            activity.updateTask.setCenterX((int) h.getX(), activity.updateTask.typeIn);

            activity.updateTask.setHighlight(h, activity.updateTask.typeIn);
            activity.chInLabel.setText(
                    activity.service.getChannelName((int) h.getX()));

            // The RF label is the rf_list entry at the spinner's position, so the array needs an
            // item for every spinner position.
            String[] dates = activity.context.getResources().
                    getStringArray(R.array.rf_list);

            activity.rfLabel.setText(
                    dates[activity.rfSpinner.getSelectedItemPosition()]);
        } else {

            Log.e("SpectrumAnalyzer", "onValueSelected:" + "otherEntry " +
                    e);

            if(activity.updateTask.isRunning()) {
                activity.updateTask.stopUpdateTask();
            }

            activity.updateTask.setCenterX(activity.updateTask.typeNone, activity.updateTask.typeIn);
        }
    }
}
