package com.project.franklin.dcf2_menu_v4_0;

/**
 * Runs on the work handler when the determine dialog is confirmed: closes the dialog and starts
 * what its type asked for. 0 restore, 1 software file, 2 MCU, 3 frequency-table file, 4 load
 * configuration.
 */
class DetermineYesRunnable implements Runnable {
    final DialogManager dialogManager;

    DetermineYesRunnable(DialogManager dialogManager) {
        this.dialogManager = dialogManager;
    }

    @Override
    public void run() {
        int type = dialogManager.determineDialog.resultType;
        DeviceController messenger = dialogManager.messenger;
        dialogManager.dismissAll();
        if (type == 0) {
            messenger.sendCmdMessage(MessageType.CTRL_RESTORE_TO_FACTORY, null, 0, 0, 0);
        } else if (type == 1 || type == 3) {
            // FirmwareUpdater takes 0 for the software file and 1 for the frequency-table file.
            messenger.sendCmdMessage(MessageType.CTRL_SWU_DEVICE_SW, null, type == 1 ? 0 : 1, 0, 0);
        } else if (type == 2) {
            // The device comes back in loader mode, where flag 4 starts the MCU update.
            messenger.addFlags(4);
            messenger.sendCmdMessage(MessageType.CTRL_REBOOT_DEVICE, null, 0, 0, 0);
        } else if (type == 4) {
            messenger.sendCmdMessage(MessageType.CTRL_DO_LOAD_CONFIGURATION, null, 0, 0, 0);
        }
    }
}
