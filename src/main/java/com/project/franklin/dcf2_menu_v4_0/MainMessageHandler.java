/*
 * Passes every message this Handler receives, after the base Handler handling, to
 * MainActivity.handleUiMessage.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.os.Handler;
import android.os.Message;

class MainMessageHandler extends Handler {
    final MainActivity activity;

    MainMessageHandler(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message m){
    super.handleMessage(m);
        activity.handleUiMessage(m);
    }
}
