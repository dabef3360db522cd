/*
 * Runs on the UI thread after a commit. It empties the channel-in, channel-out and RF labels, then
 * redraws the input chart without its highlight.
 */
package com.project.franklin.dcf2_menu_v4_0;

class ClearFieldsRunnable implements Runnable {
    final SpectrumButtonListener owner;

    ClearFieldsRunnable(SpectrumButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.chInLabel.setText("");
        owner.activity.chOutLabel.setText("");
        owner.activity.rfLabel.setText("");
        owner.activity.refreshChartWithoutHighlight();
    }
}
