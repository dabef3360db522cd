/*
 * Sets the channel dialog's port seek bar to the progress value captured at construction, on
 * whichever thread runs it.
 */
package com.project.franklin.dcf2_menu_v4_0;

class PortProgressRunnable implements Runnable {
    final int value;
    final DialogManager dialog;

    PortProgressRunnable(DialogManager dialog, int progressValue) {
        this.dialog = dialog;
        this.value = progressValue;
    }

    @Override
    public void run() {
        dialog.channelDialog.portSeekBar.setProgress(value);
    }
}
