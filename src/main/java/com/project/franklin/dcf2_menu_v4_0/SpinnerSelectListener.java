/*
 * Reacts to selections in the country and language spinners. A country pick is sent to the
 * controller as CTRL_SELECT_COUNTRY. A changed language is saved through LocaleSetting, the
 * connection is closed, and MainActivity is started anew.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {

    final MainActivity activity;

    SpinnerSelectListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent,
                               View view,
                               int position, long id) {

        // Flags 1 and 16 block both spinners. The active-flag and mode checks below apply only to
        // the country spinner, so the language can change in any mode.
        if(activity.controller.hasFlag(1))
           return;
        if(activity.controller.hasFlag(16))
            return;

        if (parent == activity.countrySpinner) {
            if((DeviceController.getActiveFlags() & 1) == 0)
                return;
            if(DeviceController.getCurrentMode() != 1)
                return;
            Bundle bundle = new Bundle();
            // The spinner position itself is sent as the country selection.
            bundle.putInt("sp_select", position);
            activity.controller.sendCmdMessage(
                    MessageType.CTRL_SELECT_COUNTRY, bundle,0,0,0);

        } else if (parent == activity.languageSpinner) {
            Bundle bundle = new Bundle();
            bundle.putInt("sp_select", position);
            LocaleSetting l_setting = new LocaleSetting();
            // The spinner position is used directly as the language id, so the spinner order must
            // match LocaleSetting's ids, 0 (French) through 5 (Portuguese).
            int langId =l_setting.getLanguage(activity.context);

            // Only a position that differs from the stored id triggers a restart, so selecting the
            // language already saved does nothing.
            if(langId != position){
                Log.d("MainActivity","langId, position = "+langId+","+position);
                l_setting.setLanguage(activity.context,position);
                Intent i = new Intent(activity.context,MainActivity.class);
                // The device connection is closed before the new activity starts, since this one
                // is finished right after.
                activity.controller.closeConnection(activity.context);
                activity.startActivity(i);
                // finishes this activity after starting the new MainActivity
                activity.finish();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
