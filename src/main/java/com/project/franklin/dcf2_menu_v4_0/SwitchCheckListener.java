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

        if (activity.controller.hasFlag(1))
            return;
        if (activity.controller.hasFlag(16))
            return;
        if ((DeviceController.getActiveFlags() & 1) == 0)
            return;
        if (DeviceController.getCurrentMode() != 1)
            return;
        if (sw == activity.ampSwitch0 || sw == activity.ampSwitch1 || sw == activity.ampSwitch2 || sw == activity.ampSwitch3|| sw == activity.ampSwitch4) {
            Bundle bundle = new Bundle();
            int id = 0;
            if (sw == activity.ampSwitch0) id = 0;
            else if (sw == activity.ampSwitch1) id = 1;
            else if (sw == activity.ampSwitch2) id = 2;
            else if (sw == activity.ampSwitch3) id = 3;
            else if (sw == activity.ampSwitch4) id = 4;
            bundle.putInt("sw_select", id);
            bundle.putBoolean("sw_toggle", isChecked);
            activity.controller.sendUiMessage(MessageType.CTRL_AMP_TOGGLE, bundle, 0, 0, 0);

        } else if (sw == activity.antSwitch0 || sw == activity.antSwitch1 || sw== activity.antSwitch2 || sw == activity.antSwitch3) {
            Bundle bundle = new Bundle();
            int id = 0;
            if (sw == activity.antSwitch0) id = 0;
            else if (sw == activity.antSwitch1) id = 1;
            else if (sw == activity.antSwitch2) id = 2;
            else if (sw == activity.antSwitch3) id = 3;
            bundle.putInt("sw_select", id);
            bundle.putBoolean("sw_toggle", isChecked);
            activity.controller.sendUiMessage(MessageType.CTRL_ANT_TOGGLE,bundle,0,0,0);
        }
    }
}
