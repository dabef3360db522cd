/*
 * Shows the collected result text in the update dialog and makes its OK button clickable again.
 */
package com.project.franklin.dcf2_menu_v4_0;

class ResultDisplayRunnable implements Runnable {
    final DialogManager owner;
    final StringBuilder text;

    ResultDisplayRunnable(DialogManager dialogManager, StringBuilder sb) {
        this.owner = dialogManager;
        this.text = sb;
    }

    @Override
    public void run() {
        this.owner.updateDialog.descriptionView.setText(this.text);
        this.owner.updateDialog.okButton.setClickable(true);
    }
}
