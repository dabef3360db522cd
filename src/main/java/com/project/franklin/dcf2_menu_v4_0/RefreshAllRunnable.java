/*
 * Dismisses every dialog held by the DialogManager, then posts UI_REFRESH_ALL through the
 * manager's messenger with no bundle and zero arguments.
 */
package com.project.franklin.dcf2_menu_v4_0;

class RefreshAllRunnable implements Runnable {
    final DialogManager dialogManager;

    RefreshAllRunnable(DialogManager dialogManager) {
        this.dialogManager = dialogManager;
    }

    @Override
    public void run() {
        dialogManager.dismissAll();
        dialogManager.messenger.sendUiMessage(MessageType.UI_REFRESH_ALL, null, 0, 0, 0);
    }
}
