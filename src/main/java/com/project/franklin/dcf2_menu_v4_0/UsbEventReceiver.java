/*
 * Reacts to USB attach and detach broadcasts and to HID connect and USB permission broadcasts.
 * Each one becomes a toast, flag changes on the controller, or messages for its command and UI
 * queues.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.widget.Toast;

/**
 *  Listens for USB and HID connection events
 */
class UsbEventReceiver extends BroadcastReceiver {

    final MainActivity activity;

    /**
     * Constructor
     * @param activity    activity context
     */
    UsbEventReceiver(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context con, Intent intent) {
        String action = intent.getAction();
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            try {
                // Waits one second on the receiving thread before the attach toast; attach
                // triggers nothing else.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Toast.makeText(activity.context, activity.context.getResources().getString(R.string.usb_in), Toast.LENGTH_SHORT).show();
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {

            Toast.makeText(activity.context, activity.context.getResources().getString(R.string.usb_out1), Toast.LENGTH_SHORT).show();
            // All pending messages and callbacks on both handlers are dropped first, so queued
            // work for the removed device does not run. The detach command is queued after the
            // clear so it is not removed with them.
            if(activity.uiHandler != null)
                activity.uiHandler.removeCallbacksAndMessages(null);
            if(activity.cmdHandler != null)
                activity.cmdHandler.removeCallbacksAndMessages(null);
            activity.connectMonitor.reset();
            activity.controller.sendCmdMessage(MessageType.CTRL_USB_DETACHED, null,0,0,0);
        } else if ("com.project.franklin.dcf2_menu_v4_0_hid.HID_CONNECT_FAILS".equals(action)) {
            // Both HID results clear flag 8 and reset the connection monitor; a failure also
            // closes the connection and sends SYS_INIT_DB_UI.
            activity.controller.clearFlags(8);
            activity.connectMonitor.reset();
            activity.controller.closeConnection(activity.context);
            activity.controller.sendUiMessage(MessageType.SYS_INIT_DB_UI,null,0,0,0);
        }else if("com.project.franklin.dcf2_menu_v4_0_hid.HID_CONNECTED".equals(action)){
            activity.controller.clearFlags(8);
            activity.connectMonitor.reset();
            activity.controller.sendUiMessage(MessageType.UI_REFRESH_STATE,null,0,0,0);
            // In mode 1, flag 2 is set. In any other mode it is cleared and SYS_INIT_DB_UI is
            // sent. Both paths send CTRL_DO_SOMETHING_CHECK with 1000 as the last argument.
            if(DeviceController.getCurrentMode() == 1) {
                activity.controller.addFlags(2);
                activity.controller.sendCmdMessage(MessageType.CTRL_DO_SOMETHING_CHECK, null,0,0,1000);
            }else {
                activity.controller.clearFlags(2);
                activity.controller.sendUiMessage(MessageType.SYS_INIT_DB_UI, null,0,0,0);
                activity.controller.sendCmdMessage(MessageType.CTRL_DO_SOMETHING_CHECK, null,0,0,1000);
            }
        }else if("com.project.franklin.dcf2_menu_v4_0_hid.USB_PERMISSION_APP".equals(action)) {
            // Only a granted permission is forwarded, and a refusal is ignored; the APP and LD
            // permission actions send the same command.
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                Log.d("MainActivity", "ACTION_USB_PERMISSION_APP granted");
                activity.controller.sendCmdMessage(MessageType.CTRL_USB_PERMISSION_GRANTED,null,0,0,0);
            }
        }else if("com.project.franklin.dcf2_menu_v4_0_hid.USB_PERMISSION_LD".equals(action)){
            if(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)){
                Log.d("MainActivity","ACTION_USB_PERMISSION_LD granted");
                activity.controller.sendCmdMessage(MessageType.CTRL_USB_PERMISSION_GRANTED,null,0,0,0);
            }

        }
    }
}
