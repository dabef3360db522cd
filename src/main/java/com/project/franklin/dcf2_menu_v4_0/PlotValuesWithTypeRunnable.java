package com.project.franklin.dcf2_menu_v4_0;

class PlotValuesWithTypeRunnable implements Runnable {
    final DialogManager dialogManager;

    PlotValuesWithTypeRunnable(DialogManager dialogManager) {
        this.dialogManager = dialogManager;
    }

    @Override
    public void run() {
        dialogManager.channelTable.updateChannel(dialogManager.channelDialog.selectedIndex,
                dialogManager.channelDialog.firstValue,
                dialogManager.channelDialog.secondValue,
                dialogManager.channelDialog.thirdValue);
    }
}
