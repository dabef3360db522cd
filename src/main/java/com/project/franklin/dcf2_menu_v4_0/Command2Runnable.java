package com.project.franklin.dcf2_menu_v4_0;

/**
 * Refreshes the combined chart with argument 2 on whichever thread runs it.
 */
class Command2Runnable implements Runnable
{
    final SpectrumAnalyzerHandler owner;

    Command2Runnable(SpectrumAnalyzerHandler owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.activity.refreshCombinedChart(2);
    }
}
