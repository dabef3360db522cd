/*
 * Supplies a click listener whose onClick ignores every click; the stored MainActivity is not used
 * by onClick.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.view.View;

/**
 * Click listener that does nothing
 */
class EmptyClickListener implements View.OnClickListener{
    final MainActivity activity;

    EmptyClickListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
    }
}
