/*
 * Runnable that redraws the owner activity's combined chart with argument 2;
 * RefreshOutChartRunnable does the same with 3.
 */
package com.project.franklin.dcf2_menu_v4_0;

class RefreshInChartRunnable implements Runnable
{
    final SpectrumAnalyzerHandler owner;

    RefreshInChartRunnable(SpectrumAnalyzerHandler owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.activity.refreshCombinedChart(2);
    }
}
