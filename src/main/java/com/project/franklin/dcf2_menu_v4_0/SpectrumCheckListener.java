/*
 * Reacts to the activity's switches. Toggling the in switch posts a runnable that shows or hides
 * the input chart's value labels, and the out switch does nothing.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.widget.CompoundButton;

class SpectrumCheckListener implements CompoundButton
        .OnCheckedChangeListener {
    final SpectrumAnalyzerActivity activity;

    SpectrumCheckListener(SpectrumAnalyzerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean
            isChecked) {
        if (buttonView == activity.inSwitch) {
            activity.runOnUiThread(new LineDataUpdateRunnable(this,
                    isChecked));

        } else if (buttonView == activity.outSwitch) {

        }
    }
}
