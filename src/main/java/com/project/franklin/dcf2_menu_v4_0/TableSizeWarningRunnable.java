package com.project.franklin.dcf2_menu_v4_0;

import android.support.design.widget.Snackbar;

/**
 * Posted to the UI thread when a country check exceeds countryListViewCount. It reports the limit
 * and unchecks the refused box.
 */
class TableSizeWarningRunnable implements Runnable {
    final ChannelCheckListener owner;
    final int index;

    TableSizeWarningRunnable(ChannelCheckListener owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        String template = owner.activity.ctx.getResources().getString(R.string.table_size_warning);
        String text = String.format(template, ChannelTableUpdateActivity.countryListViewCount);

        Snackbar.make(owner.activity.findViewById(R.id.cmu_layout),
                text, 0).show();
        owner.activity.countryCheckBoxes[index].setChecked(false);
    }
}
