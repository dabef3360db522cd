package com.project.franklin.dcf2_menu_v4_0;

class PlotValuesRunnable implements Runnable {
    final DialogManager dialogManager;

    PlotValuesRunnable(DialogManager dialogManager) {
        this.dialogManager = dialogManager;
    }

    @Override
    public void run() {
        dialogManager.channelTable.addChannel(dialogManager.channelDialog.port,
                dialogManager.channelDialog.channelIn,
                dialogManager.channelDialog.channelOut);
    }
}
