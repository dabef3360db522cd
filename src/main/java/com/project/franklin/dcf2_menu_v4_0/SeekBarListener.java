/*
 * Handles the power-level and slope seek bars. While the user drags, the control's value is
 * updated. When the drag ends, that value is sent to the controller as CTRL_SEEK_BAR_MOVE, with
 * arg 0 for power level and 1 for slope.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.os.Bundle;
import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final MainActivity activity;
    SeekBarListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Input is ignored when controller flag 1 or 16 is set, when bit 1 of the active flags is
        // clear, or when the current mode is not 1. onStopTrackingTouch repeats the same four
        // checks.
        if(activity.controller.hasFlag(1))
            return;
        if(activity.controller.hasFlag(16))
            return;
        if((DeviceController.getActiveFlags() & 1) == 0)
            return;
        if(DeviceController.getCurrentMode() != 1)
            return;

        // Bar position 0 becomes 93 and position 10 becomes 103; the slope bar passes its position
        // unchanged.
        if(seekBar == activity.powerLevelControl.getSeekBar()){
            // the first bar's value starts at 93
            activity.powerLevelControl.setProgress(progress+ 93);
        } else if(seekBar == activity.slopeControl.getSeekBar() ) {
            activity.slopeControl.setProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        if(activity.controller.hasFlag(1))
            return;
        if(activity.controller.hasFlag(16))
            return;
        if((DeviceController.getActiveFlags() & 1) == 0)
            return;
        if(DeviceController.getCurrentMode() != 1)
            return;

        Bundle b;

        // The value sent is read back from the control, not taken from the raw bar position.
        if(seekBar == activity.powerLevelControl.getSeekBar()) {
            b = new Bundle();
            b.putInt("sk_progress", activity.powerLevelControl.getProgress());
            activity.controller.sendCmdMessage(MessageType.CTRL_SEEK_BAR_MOVE,b,0,0,0);
        } else if(seekBar == activity.slopeControl.getSeekBar() ) {
            b = new Bundle();
            b.putInt("sk_progress", activity.slopeControl.getProgress());
            activity.controller.sendCmdMessage(MessageType.CTRL_SEEK_BAR_MOVE,b,1,0,0);
        }
    }
}
