package com.project.franklin.dcf2_menu_v4_0;

import android.os.Bundle;
import android.view.View;

/**
 * Handles the +/- buttons next to the seek bars
 */
class SeekButtonClickListener implements View.OnClickListener {

    final MainActivity activity;

    SeekButtonClickListener(MainActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {

        if (activity.controller.hasFlag(1))
            return;
        if (activity.controller.hasFlag(16))
            return;
        if ((DeviceController.getActiveFlags() & 1) == 0)
            return;
        if (DeviceController.getCurrentMode() != 1)
            return;

        if (v == activity.secondPlusButton || v == activity.secondMinusButton || v==activity.firstPlusButton || v==activity.firstMinusButton) {
            Bundle b = new Bundle();
                    if (v == activity.secondPlusButton) {
                        b.putInt("sk_progress", activity.controller.getChannelManager().getSecondLevel() + 1);
                        activity.controller.sendUiMessage(MessageType.CTRL_SEEK_BAR_MOVE,b,1,0,0);
                    } else if (v == activity.secondMinusButton) {
                        b.putInt("sk_progress", activity.controller.getChannelManager().getSecondLevel() - 1);
                        activity.controller.sendUiMessage(MessageType.CTRL_SEEK_BAR_MOVE,b, 1,0,0);
                    } else if (v == activity.firstPlusButton) {
                        b.putInt("sk_progress", activity.controller.getChannelManager().getFirstLevel() + 1);
                        activity.controller.sendUiMessage(MessageType.CTRL_SEEK_BAR_MOVE,b, 0,0,0);
                    } else if (v == activity.firstMinusButton) {
                        b.putInt("sk_progress", activity.controller.getChannelManager().getFirstLevel() - 1);
                        activity.controller.sendUiMessage(MessageType.CTRL_SEEK_BAR_MOVE,b, 0,0,0);
                    }

        }
    }
}
