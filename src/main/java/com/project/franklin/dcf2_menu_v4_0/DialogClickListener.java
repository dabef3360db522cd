/*
 * Forwards every click on the view it is attached to, unchanged, to the owning DialogManager's
 * onButtonClick handler.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.view.View;

class DialogClickListener implements View.OnClickListener {
    final DialogManager dialogManager;

    DialogClickListener(DialogManager dialogManager) {
        this.dialogManager = dialogManager;
    }

    @Override
    public void onClick(View v) {
        dialogManager.onButtonClick(v);
    }
}
