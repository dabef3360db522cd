/*
 * One click handler for the main menu buttons, matched by identity against the activity's button
 * fields; a view matching no field does nothing. Every click is ignored while controller flag 1 or
 * 16 is set. All buttons except software update also need activeFlags bit 1 and current mode 1.
 * Restore and software update post dialog requests to the UI handler, while channel-table update,
 * load, save and add-channel post commands to the command handler.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

class MenuClickListener implements View.OnClickListener
{
    final MainActivity activity;

    MenuClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        if (activity.controller.hasFlag(1) == true)
        {
            return;
        }

        if (activity.controller.hasFlag(16) == true)
        {
            return;
        }

        if (view == activity.restoreButton)
        {
            if ((DeviceController.getActiveFlags() & 1) == 0)
                return;
            if(DeviceController.getCurrentMode() != 1)
                return;

            Bundle bundle = new Bundle();
            bundle.putString("content", activity.context.getResources().getString(R.string.restore_warning));
            bundle.putString("title",   activity.context.getResources().getString(R.string.Restore_default));
            bundle.putInt("type",       0);
            // Restore does not act directly: it asks the UI handler to open a confirmation
            // dialog with this content, title and type 0.
            activity.controller.sendUiMessage(MessageType.UI_CREATE_DETERMINE_DIALOG, bundle, 0, 0, 0);
        }
        else if (view == activity.swUpdateButton)
        {
            // Software update skips the connection and mode checks, so its selection dialog also
            // opens when no device is active.
            activity.controller.sendUiMessage(MessageType.UI_CREATE_SW_UPDATE_SELECT_DIALOG, null, 0, 0, 0);
        }
        else if (view == activity.chTableUpdateButton)
        {
            if ((DeviceController.getActiveFlags() & 1) == 0)
                return;
            if(DeviceController.getCurrentMode() != 1)
                return;
            activity.controller.sendCmdMessage(MessageType.CTRL_GOTO_CH_TABLE_UPDATE, null, 0, 0, 0);
        }
        else if (view == activity.loadButton)
        {
            if ((DeviceController.getActiveFlags() & 1) == 0)
                return;
            if(DeviceController.getCurrentMode() != 1)
                return;
            activity.controller.sendCmdMessage(MessageType.CTRL_LOAD_CONFIGURATION_BT_PRESS, null, 0, 0, 0);
        }
        else if (view == activity.saveButton)
        {
            if ((DeviceController.getActiveFlags() & 1) == 0)
                return;
            if(DeviceController.getCurrentMode() != 1)
                return;
            activity.controller.sendCmdMessage(MessageType.CTRL_SAVE_CONFIGURATION_BT_PRESS, null, 0, 0, 0);
        }
        else if (view == activity.fabInput)
        {
            if ((DeviceController.getActiveFlags() & 1) == 0)
                return;
            if(DeviceController.getCurrentMode() != 1)
                return;
            // Adding is capped at 32 listed channels. At 32 a toast is shown instead of sending
            // the command.
            if(activity.controller.getChannelManager().getChannelCount() < 32)
                activity.controller.sendCmdMessage(MessageType.CTRL_ADD_CH_BT_PRESS, null, 0, 0, 0);
            else
                Toast.makeText(activity.context, activity.context.getResources().getString(R.string.max_channel) + " = 32", Toast.LENGTH_SHORT).show();
        }
    }
}
