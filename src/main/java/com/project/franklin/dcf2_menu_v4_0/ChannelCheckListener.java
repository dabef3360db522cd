/*
 * Keeps the controller's filter name set in step with the country check boxes. A check adds the
 * country code and raises checkedCount, and an uncheck removes it and lowers the count. The
 * selected list is refreshed afterwards. A check past the limit is refused, and a warning is
 * posted to the UI thread instead.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.util.Log;
import android.widget.CompoundButton;

class ChannelCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ChannelTableUpdateActivity activity;

    ChannelCheckListener(ChannelTableUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

        // While controller flag 1 is set, check changes are ignored entirely, including the list
        // refresh.
        if (ChannelTableUpdateActivity.controller.hasFlag(1)) {
            return;
        }

        // The scan does not stop at a match; only the box that is the same instance as the sender
        // acts.
        for (int i = 0; i < ChannelTableUpdateActivity.countryCheckBoxCount; i++) {
            if (arg0 == activity.countryCheckBoxes[i]) {
                if (arg1) {
                    // A check is refused once checkedCount reaches countryListViewCount. The
                    // warning is posted and the method returns before refreshSelectedList.
                    if (activity.checkedCount < ChannelTableUpdateActivity.countryListViewCount) {
                        // Boxes whose index is beyond the countries array change neither the
                        // filter nor checkedCount, but the list is still refreshed.
                        if (i < activity.countries.length) {
                            Log.e("CTUActivity", "Country current[" + i + "] = " + activity.countries[i].getCountryCode());
                            ChannelTableUpdateActivity.controller.getFilterCalc().
                                    addName(activity.countries[i].getCountryCode());
                            activity.checkedCount++;
                        }
                    } else {
                        activity.runOnUiThread(new TableSizeWarningRunnable(this, i));
                        return;
                    }
                } else {
                    // checkedCount is lowered with no floor, so its value depends on every uncheck
                    // having a matching counted check.
                    if (i < activity.countries.length) {
                        Log.e("CTUActivity", "remove Country current[" + i + "] = " + activity.countries[i].getCountryCode());
                        ChannelTableUpdateActivity.controller.getFilterCalc().removeName(activity.countries[i].getCountryCode());
                        activity.checkedCount--;
                    }
                }
            }
        }

        activity.refreshSelectedList();
    }
}
