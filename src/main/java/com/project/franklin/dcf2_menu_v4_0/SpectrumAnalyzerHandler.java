/*
 * Dispatches messages for the spectrum analyzer activity by their what code. Code 1 asks the
 * activity's service to update its data when a service is present, codes 2 and 3 run the in-chart
 * and out-chart refresh runnables on the UI thread, and any other code shows a short toast.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

class SpectrumAnalyzerHandler extends Handler
{
    final SpectrumAnalyzerActivity activity;

    SpectrumAnalyzerHandler(SpectrumAnalyzerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message)
    {
        super.handleMessage(message);

        switch(message.what)
        {
            case 1:
                Log.e("SpectrumAnalyzer", "handleMessage: EVENT_UPDATE_TABLE");

                // With no service, message 1 reaches the break and does nothing.
                if (activity.service != null)
                {
                    activity.service.updateData();
                    return;
                }
                break;

            case 2:
                Log.e("SpectrumAnalyzer", "handleMessage: EVENT_REFRESH_IN_CHART");
                Log.e("SpectrumAnalyzer", "main looper: " + Looper.getMainLooper());
                Log.e("SpectrumAnalyzer", "my looper: " + Looper.myLooper());
                // runOnUiThread runs the refresh at once when already on the UI thread and
                // otherwise posts it; the looper logs show which case applies.
                activity.runOnUiThread(new RefreshInChartRunnable(this));
                return;

            case 3:
                Log.e("SpectrumAnalyzer", "handleMessage: EVENT_REFRESH_OUT_CHART");
                activity.runOnUiThread(new RefreshOutChartRunnable(this));
                return;

            default:
                Toast.makeText(activity.context, "unexpected handleMessage", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
