/*
 * Sets the channel dialog's input seek bar to the progress value captured at construction, on
 * whichever thread runs it.
 */
package com.project.franklin.dcf2_menu_v4_0;

class ChannelInProgressRunnable implements Runnable {
    final int value;
    final DialogManager dialog;

    ChannelInProgressRunnable(DialogManager dialog, int progressValue) {
        this.dialog = dialog;
        this.value = progressValue;
    }

    @Override
    public void run() {
        dialog.channelDialog.channelInSeekBar.setProgress(value);
    }
}
