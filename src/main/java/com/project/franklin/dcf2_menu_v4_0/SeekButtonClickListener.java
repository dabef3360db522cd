/*
 * Turns a tap on a plus or minus button into the same CTRL_SEEK_BAR_MOVE command the seek bars
 * send, stepping the current value by one.
 */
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

        // Taps are ignored under the same conditions as seek bar input: flag 1 or 16 set, bit 1 of
        // the active flags clear, or mode not 1.
        if (activity.controller.hasFlag(1))
            return;
        if (activity.controller.hasFlag(16))
            return;
        if ((DeviceController.getActiveFlags() & 1) == 0)
            return;
        if (DeviceController.getCurrentMode() != 1)
            return;

        // The new value comes from the channel manager's slope or target level, not from the bar,
        // and is sent unclamped; a target level of 100 sends 101. Slope buttons use arg 1 and
        // power-level buttons arg 0, as SeekBarListener does.
        if (v == activity.slPlusButton || v == activity.slMinusButton || v==activity.plPlusButton || v==activity.plMinusButton) {
            Bundle b = new Bundle();
                    if (v == activity.slPlusButton) {
                        b.putInt("sk_progress", activity.controller.getChannelManager().getSlope() + 1);
                        activity.controller.sendCmdMessage(MessageType.CTRL_SEEK_BAR_MOVE,b,1,0,0);
                    } else if (v == activity.slMinusButton) {
                        b.putInt("sk_progress", activity.controller.getChannelManager().getSlope() - 1);
                        activity.controller.sendCmdMessage(MessageType.CTRL_SEEK_BAR_MOVE,b, 1,0,0);
                    } else if (v == activity.plPlusButton) {
                        b.putInt("sk_progress", activity.controller.getChannelManager().getTargetLevel() + 1);
                        activity.controller.sendCmdMessage(MessageType.CTRL_SEEK_BAR_MOVE,b, 0,0,0);
                    } else if (v == activity.plMinusButton) {
                        b.putInt("sk_progress", activity.controller.getChannelManager().getTargetLevel() - 1);
                        activity.controller.sendCmdMessage(MessageType.CTRL_SEEK_BAR_MOVE,b, 0,0,0);
                    }

        }
    }
}
