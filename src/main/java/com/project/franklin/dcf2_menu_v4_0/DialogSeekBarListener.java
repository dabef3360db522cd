/*
 * Relays seek bar progress changes to DialogManager.onSeekBarChanged, passing the original seek
 * bar, progress and fromUser values. Start and stop of touch tracking are only logged under the
 * DialogManager tag and reach no other code.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.util.Log;
import android.widget.SeekBar;

class DialogSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final DialogManager dialogManager;

    DialogSeekBarListener(DialogManager dialogManager) {
        this.dialogManager = dialogManager;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each change is logged before it is forwarded, so every progress event leaves one debug
        // line.
        Log.d("DialogManager", "onProgressChanged");
        dialogManager.onSeekBarChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.d("DialogManager", "onStartTrackingTouch");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.d("DialogManager", "onStopTrackingTouch");
    }
}
