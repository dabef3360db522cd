/*
 * Sets the update dialog's description to the no_file message, formatted with the upgrade file
 * name that matches the selected type.
 */
package com.project.franklin.dcf2_menu_v4_0;

class NoFileTextRunnable implements Runnable {
    final DialogManager owner;

    NoFileTextRunnable(DialogManager dialogManager) {
        this.owner = dialogManager;
    }

    @Override
    public void run() {
        String str;
        // Types 0, 1 and 2 each map to their own file name; any other value leaves the description
        // unchanged.
        if (this.owner.updateDialog.selectedType == 0) {
            str = String.format(this.owner.updateDialog.context.getResources().getString(R.string.no_file),
                    new Object[]{"cap532_sw_upgrade.bin"});
            this.owner.updateDialog.descriptionView.setText(str);
        } else if (this.owner.updateDialog.selectedType == 1) {
            str = String.format(this.owner.updateDialog.context.getResources().getString(R.string.no_file),
                    new Object[]{"cap532_mcu_upgrade.bin"});
            this.owner.updateDialog.descriptionView.setText(str);
        } else if (this.owner.updateDialog.selectedType == 2) {
            str = String.format(this.owner.updateDialog.context.getResources().getString(R.string.no_file),
                    new Object[]{"cap532_frequencyTable_upgrade.bin"});
            this.owner.updateDialog.descriptionView.setText(str);
        }
    }
}
