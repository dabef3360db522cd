/*
 * Labels a chart value with the service's channel name. The truncated value wraps by the channel
 * count, so 23.0 with 10 channels names index 3.
 */
package com.project.franklin.dcf2_menu_v4_0;

class ChannelNameFormatter extends FloatValueFormatter {
    final SpectrumAnalyzerActivity activity;

    ChannelNameFormatter(SpectrumAnalyzerActivity activity) {
        this.activity = activity;
    }

    @Override
    public String formatValue(float value) {
        return activity.service.getChannelName((int) value % activity.service.getChannelCount());
    }
}
