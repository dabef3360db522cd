package com.project.franklin.dcf2_menu_v4_0;

import android.view.View;

/**
 * The type Spectrum button click listener.
 */
class SpectrumButtonListener implements View.OnClickListener {

    /**
     * The Activity.
     */
    final SpectrumAnalyzerActivity activity;

    /**
     * Instantiates a new spectrum button click listener
     *
     * @param activity the activity
     */
    SpectrumButtonListener(SpectrumAnalyzerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        // Commits the tracked centre X values for keys 2 and 1, together with the spinner
        // position, as a slot on the service, then clears the labels. With no centre for key 2
        // (-1) there is no slot to commit. Clicks on the undo and back buttons do nothing here.
        if (arg0 == activity.doButton) {
            int l_chin = activity.updateTask.getCenterX(activity.updateTask.typeOut);
            int l_chout = activity.updateTask.getCenterX(activity.updateTask.typeIn);
            int l_rf = activity.rfSpinner.getSelectedItemPosition();
            if (l_chin != activity.updateTask.typeNone) {
                activity.service.setSlot(l_chin, l_chout, l_rf);
            }
            activity.runOnUiThread(new ClearFieldsRunnable(SpectrumButtonListener.this));
        } else if (arg0 == activity.undoButton) {

        } else if (arg0 == activity.backButton) {
        }
    }
}
