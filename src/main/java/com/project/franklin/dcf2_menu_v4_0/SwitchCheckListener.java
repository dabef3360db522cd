/*
 * Sends switch toggles to the controller, each with the switch index and its new checked state.
 * The four port switches and the FM switch become CTRL_AMP_TOGGLE, and the four antenna switches
 * become CTRL_ANT_TOGGLE.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

class SwitchCheckListener implements Switch.OnCheckedChangeListener{
    final MainActivity activity;

    SwitchCheckListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton sw, boolean isChecked) {

        // Toggles are dropped under the same four conditions as the other controls, but the switch
        // itself keeps its new state.
        if (activity.controller.hasFlag(1))
            return;
        if (activity.controller.hasFlag(16))
            return;
        if ((DeviceController.getActiveFlags() & 1) == 0)
            return;
        if (DeviceController.getCurrentMode() != 1)
            return;
        if (sw == activity.port1Switch || sw == activity.port2Switch || sw == activity.port3Switch || sw == activity.port4Switch|| sw == activity.fm1Switch) {
            Bundle bundle = new Bundle();
            // Ports 1 to 4 map to indices 0 to 3 and the FM switch to 4; for example, port3Switch
            // sends sw_select 2.
            int id = 0;
            if (sw == activity.port1Switch) id = 0;
            else if (sw == activity.port2Switch) id = 1;
            else if (sw == activity.port3Switch) id = 2;
            else if (sw == activity.port4Switch) id = 3;
            else if (sw == activity.fm1Switch) id = 4;
            bundle.putInt("sw_select", id);
            bundle.putBoolean("sw_toggle", isChecked);
            activity.controller.sendCmdMessage(MessageType.CTRL_AMP_TOGGLE, bundle, 0, 0, 0);

        } else if (sw == activity.ant1Switch || sw == activity.ant2Switch || sw== activity.ant3Switch || sw == activity.ant4Switch) {
            Bundle bundle = new Bundle();
            // Antenna indices 0 to 3 overlap the amp indices and are told apart only by the
            // message type.
            int id = 0;
            if (sw == activity.ant1Switch) id = 0;
            else if (sw == activity.ant2Switch) id = 1;
            else if (sw == activity.ant3Switch) id = 2;
            else if (sw == activity.ant4Switch) id = 3;
            bundle.putInt("sw_select", id);
            bundle.putBoolean("sw_toggle", isChecked);
            activity.controller.sendCmdMessage(MessageType.CTRL_ANT_TOGGLE,bundle,0,0,0);
        }
    }
}
