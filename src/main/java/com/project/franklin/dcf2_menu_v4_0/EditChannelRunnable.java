/*
 * Rewrites the channel at the channel dialog's index with the dialog's port, input and output, all
 * read when the runnable runs.
 */
package com.project.franklin.dcf2_menu_v4_0;

class EditChannelRunnable implements Runnable {
    final DialogManager dialogManager;

    EditChannelRunnable(DialogManager dialogManager) {
        this.dialogManager = dialogManager;
    }

    @Override
    public void run() {
        dialogManager.channelManager.updateChannel(dialogManager.channelDialog.channelIndex,
                dialogManager.channelDialog.port,
                dialogManager.channelDialog.channelIn,
                dialogManager.channelDialog.channelOut);
    }
}
