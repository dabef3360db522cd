/*
 * Passes each item selection straight to the owning DialogManager's onSwuTypeSelected, with all
 * four arguments unchanged.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectionForwarder implements AdapterView.OnItemSelectedListener {
    final DialogManager owner;

    ItemSelectionForwarder(DialogManager dialogManager) {
        this.owner = dialogManager;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.owner.onSwuTypeSelected(parent, view, position, id);
    }

    /**
     * Clearing the selection is ignored, so nothing reaches the owner.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
