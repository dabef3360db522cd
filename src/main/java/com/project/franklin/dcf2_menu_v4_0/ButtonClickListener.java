/*
 * Routes clicks from the activity's update and clear buttons to a command on the shared static
 * controller. Both commands carry no bundle and zero arguments, and clicks on any other view are
 * ignored.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
    final ChannelTableUpdateActivity activity;

    ButtonClickListener(ChannelTableUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        // Buttons are matched by identity against the activity's fields, so they must be the same
        // instances this listener is registered on.
        if (arg0 == activity.updateButton) {
            ChannelTableUpdateActivity.controller.sendCmdMessage(
                    MessageType.CTRL_SWU_DEVICE_FT,
                    null, 0, 0, 0);
        } else if (arg0 == activity.clearButton) {
            ChannelTableUpdateActivity.controller.sendCmdMessage(
                    MessageType.CTRL_CLEAR_FREQUENCY_TABLE_LIST,
                    null, 0, 0, 0);
        }
    }
}
