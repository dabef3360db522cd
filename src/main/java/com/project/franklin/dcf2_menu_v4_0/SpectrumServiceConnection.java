/*
 * Connects the activity to its local spectrum service. On connect it stores the service, registers
 * the activity's context as the refresh listener, has the service create labels, then posts a
 * callback to the UI handler. On disconnect it drops the reference.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * The type Spectrum analyzer connection.
 */
class SpectrumServiceConnection implements ServiceConnection {
    /**
     * The Host.
     */
    final SpectrumAnalyzerActivity activity;

    /**
     * Instantiates a new Spectrum service connection.
     *
     * @param activity the service host
     */
    SpectrumServiceConnection(SpectrumAnalyzerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className,
                                   IBinder service) {

        Log.e("SpectrumAnalyzer", "ServiceConnection: onServiceConnected");
        activity.service = ((SpectrumService.LocalBinder) service).getService();
        // The cast requires the activity's context to implement Refreshable, or a
        // ClassCastException is thrown.
        activity.service.setListener((Refreshable) activity.context);
        activity.service.createLabels();
        activity.uiHandler.post(new CallbackRunnable(this));
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        Log.e("SpectrumAnalyzer", "ServiceConnection: onServiceDisconnected");
        activity.service = null;
    }
}
