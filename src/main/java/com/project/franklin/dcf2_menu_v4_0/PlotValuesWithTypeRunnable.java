package com.project.franklin.dcf2_menu_v4_0;

class PlotValuesWithTypeRunnable implements Runnable {
    final DialogManager dialogManager;

    PlotValuesWithTypeRunnable(DialogManager dialogManager) {
        this.dialogManager = dialogManager;
    }

    @Override
    public void run() {
        dialogManager.channelTable.updateChannel(dialogManager.channelDialog.channelIndex,
                dialogManager.channelDialog.port,
                dialogManager.channelDialog.channelIn,
                dialogManager.channelDialog.channelOut);
    }
}
