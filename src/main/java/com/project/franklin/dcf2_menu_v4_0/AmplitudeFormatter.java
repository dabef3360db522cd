/*
 * Labels a chart value as a whole-number amplitude: the cast truncates toward zero, so 42.9 gives
 * 42dBuV.
 */
package com.project.franklin.dcf2_menu_v4_0;

class AmplitudeFormatter extends FloatValueFormatter {
    final SpectrumAnalyzerActivity activity;

    AmplitudeFormatter(SpectrumAnalyzerActivity activity) {
        this.activity = activity;
    }

    @Override
    public String formatValue(float value) {
        return (int) value + "dBuV";
    }
}
