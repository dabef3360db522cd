/*
 * Runnable that, when run, asks the owning connection's activity to initialize its combined chart.
 */
package com.project.franklin.dcf2_menu_v4_0;

class CallbackRunnable implements Runnable
{
    final SpectrumServiceConnection owner;

    CallbackRunnable(SpectrumServiceConnection owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.activity.initCombinedChart();
    }
}
