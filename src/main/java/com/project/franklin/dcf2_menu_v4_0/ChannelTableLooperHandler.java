/*
 * Handler on a looper the caller supplies, so each message is handled on that looper's thread.
 * After the base handling, each goes to the activity's control message method.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ChannelTableLooperHandler extends Handler {
    final ChannelTableUpdateActivity activity;

    ChannelTableLooperHandler(ChannelTableUpdateActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        activity.handleControlMessage(message);
    }
}
