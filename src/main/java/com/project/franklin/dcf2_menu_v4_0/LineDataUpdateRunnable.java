/*
 * Shows or hides the value labels on the input chart's line data. It then notifies the data, then
 * the chart, of the change and redraws. It touches views, so it must run on the UI thread.
 */
package com.project.franklin.dcf2_menu_v4_0;

import com.github.mikephil.charting.data.ChartData;

class LineDataUpdateRunnable implements Runnable {
    final SpectrumCheckListener owner;
    final boolean drawValues;

    LineDataUpdateRunnable(SpectrumCheckListener owner, boolean drawValues) {
        this.owner = owner;
        this.drawValues = drawValues;
    }

    @Override
    public void run() {
        ChartData lineData = owner.activity.chartIn.chart.getLineData();
        lineData.setDrawValues(drawValues);
        lineData.notifyDataChanged();
        owner.activity.chartIn.chart.notifyDataSetChanged();
        owner.activity.chartIn.chart.invalidate();
    }
}
