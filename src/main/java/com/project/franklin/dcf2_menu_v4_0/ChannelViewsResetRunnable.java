/*
 * Calls refreshChannelViews(0, true) on the dialog manager, on whichever thread runs this
 * runnable.
 */
package com.project.franklin.dcf2_menu_v4_0;

class ChannelViewsResetRunnable implements Runnable {
    final DialogManager dialogManager;

    ChannelViewsResetRunnable(DialogManager dialogManager) {
        this.dialogManager = dialogManager;
    }

    @Override
    public void run() {
        dialogManager.refreshChannelViews(0, true);
    }
}
