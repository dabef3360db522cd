package com.project.franklin.dcf2_menu_v4_0;

class DialogShowRunnable implements Runnable {
    final DialogManager dialogManager;

    DialogShowRunnable(DialogManager dialogManager) {
        this.dialogManager = dialogManager;
    }

    @Override
    public void run() {
        dialogManager.refreshChannelViews(0, true);
    }
}
