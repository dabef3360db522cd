/*
 * Runnable that redraws the owner activity's combined chart with argument 3, the counterpart of
 * RefreshInChartRunnable's 2.
 */
package com.project.franklin.dcf2_menu_v4_0;

class RefreshOutChartRunnable implements Runnable
{
    final SpectrumAnalyzerHandler owner;
    RefreshOutChartRunnable(SpectrumAnalyzerHandler owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.activity.refreshCombinedChart(3);
    }

}
