package com.project.franklin.dcf2_menu_v4_0;

class SecondBarProgressRunnable implements Runnable {
    final int value;
    final DialogManager dialog;

    SecondBarProgressRunnable(DialogManager dialog, int progressValue) {
        this.dialog = dialog;
        this.value = progressValue;
    }

    @Override
    public void run() {
        dialog.channelDialog.channelInSeekBar.setProgress(value);
    }
}
