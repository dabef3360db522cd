package com.project.franklin.dcf2_menu_v4_0;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Forwards messages to the activity on the given looper
 */
class MainCmdHandler extends Handler {

    final MainActivity activity;

    /**
     * constructor
     * @param activity   activity context
     * @param looper     looper the handler runs on
     */
    MainCmdHandler(MainActivity activity, Looper looper){
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message m){
        super.handleMessage(m);
        activity.handleControlMessage(m);
    }
}
