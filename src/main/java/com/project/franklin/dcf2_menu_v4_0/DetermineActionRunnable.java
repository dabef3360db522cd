package com.project.franklin.dcf2_menu_v4_0;

/**
 * Closes the dialog, then asks the command thread what is left to do, so that a sync left
 * pending by a load or an update runs.
 */
class DetermineActionRunnable implements Runnable {
    final DialogManager dialogManager;

    DetermineActionRunnable(DialogManager dialogManager) {
        this.dialogManager = dialogManager;
    }

    @Override
    public void run() {
        dialogManager.dismissAll();
        dialogManager.messenger.sendCmdMessage(MessageType.CTRL_DO_SOMETHING_CHECK, null, 0, 0, 0);
    }
}
