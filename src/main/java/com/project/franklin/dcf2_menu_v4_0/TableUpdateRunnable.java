/*
 * Polling loop that blocks its thread until updateTask.isRunning returns false. Each time more
 * than 5000 ms have elapsed on the task's timer, it posts a message with what 1 to the activity's
 * uiHandler.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.os.Message;
import android.util.Log;

class TableUpdateRunnable implements Runnable
{
    final SpectrumAnalyzerActivity activity;

    TableUpdateRunnable(SpectrumAnalyzerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        while (activity.updateTask.isRunning())
        {
            long duration = activity.updateTask.getElapsedTime();
            if (duration > 5000)
            {
                Log.e("SpectrumAnalyzer", "send Message EVENT_UPDATE_TABLE");
                Message msg = activity.uiHandler.obtainMessage();
                msg.what = 1;
                activity.uiHandler.sendMessage(msg);
                // Resetting the timer after each send spaces the messages about 5 s apart: an
                // elapsed time of 5001 ms sends one and restarts the count.
                activity.updateTask.resetTimer();
            }
            try
            {
                // The 20 ms sleep limits how often the loop checks. An interruption is only
                // printed and the loop goes on, so only isRunning ends it.
                Thread.sleep(20);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        Log.e("SpectrumAnalyzer", "runUpdateData out");
    }
}
