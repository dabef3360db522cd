/*
 * Accepts spinner selection events and ignores both callbacks. The other listeners here read the
 * RF spinner's position directly when they need it.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final SpectrumAnalyzerActivity activity;

    SpinnerSelectionListener(SpectrumAnalyzerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {


    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                               long arg3) {
    }
}
