/*
 * Handler bound to the creating thread's looper that passes each message, after the base handling,
 * to the activity's UI message method.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.os.Handler;
import android.os.Message;

class ChannelTableHandler extends Handler {
    final ChannelTableUpdateActivity activity;

    ChannelTableHandler(ChannelTableUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        activity.handleUiMessage(message);
    }
}
