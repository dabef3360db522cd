package com.project.franklin.dcf2_menu_v4_0;

class ThirdBarProgressRunnable implements Runnable {
    final int value;
    final DialogManager dialog;

    ThirdBarProgressRunnable(DialogManager dialog, int progressValue) {
        this.dialog = dialog;
        this.value = progressValue;
    }

    @Override
    public void run() {
        dialog.channelDialog.channelOutSeekBar.setProgress(value);
    }
}
