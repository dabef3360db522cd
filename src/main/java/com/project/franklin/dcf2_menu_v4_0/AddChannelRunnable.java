/*
 * Adds a channel through the dialog manager's channel manager, taking port, input and output from
 * the channel dialog when it runs, not when it is built.
 */
package com.project.franklin.dcf2_menu_v4_0;

class AddChannelRunnable implements Runnable {
    final DialogManager dialogManager;

    AddChannelRunnable(DialogManager dialogManager) {
        this.dialogManager = dialogManager;
    }

    @Override
    public void run() {
        dialogManager.channelManager.addChannel(dialogManager.channelDialog.port,
                dialogManager.channelDialog.channelIn,
                dialogManager.channelDialog.channelOut);
    }
}
