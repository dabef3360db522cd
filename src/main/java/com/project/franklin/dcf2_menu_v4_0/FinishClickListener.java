/*
 * Closes the channel table activity when the view it is attached to is clicked, whatever that view
 * is.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final ChannelTableUpdateActivity activity;

    FinishClickListener(ChannelTableUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        activity.finish();
    }
}
