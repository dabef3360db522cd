/*
 * Selection listener for the spectrum chart. Selecting a bar stores its x as the output centre and
 * its highlight in updateTask, then fills the channel labels using lookups on the service.
 * Clearing the selection, or selecting anything that is not a bar, resets the output centre to
 * typeNone.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.util.Log;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

class SpectrumChartListener implements OnChartValueSelectedListener
{
    final SpectrumAnalyzerActivity activity;

    SpectrumChartListener(SpectrumAnalyzerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onNothingSelected()
    {
        Log.e("SpectrumAnalyzer", "onNothingSelected");
        // typeNone (-1) marks slot 2 as having no centre.
        activity.updateTask.setCenterX(activity.updateTask.typeNone, activity.updateTask.typeOut);
    }

    @Override
    public void onValueSelected(Entry entry, Highlight highlight)
    {
        Log.e("SpectrumAnalyzer", "onValueSelected:Highlight=" + highlight.toString());
        if (entry instanceof BarEntry)
        {
            Log.e("SpectrumAnalyzer", "onValueSelected:BarEntry " + entry);
            activity.updateTask.setCenterX((int) highlight.getX(), activity.updateTask.typeOut);
            activity.updateTask.setHighlight(highlight, activity.updateTask.typeOut);
            // If an input centre is already set, only the output label is updated.
            if (activity.updateTask.getCenterX(activity.updateTask.typeIn) != activity.updateTask.typeNone)
            {
                activity.chOutLabel.setText(activity.service.getChannelName((int) highlight.getX()));
            } else
            {
                // If not, the channel for this slot is looked up. When it differs from
                // getSlotFallback for the same x, the input, output and RF labels are all filled,
                // with RF taken from rf_list at the spinner's selected position. Otherwise only
                // the output label changes.
                int ch = activity.service.getSlotChannel((int) highlight.getX());
                if (ch != activity.service.getSlotFallback((int) highlight.getX()))
                {
                    String str = activity.service.getChannelName(ch);
                    activity.chInLabel.setText(str);
                    str = activity.service.getChannelName((int) highlight.getX());
                    activity.chOutLabel.setText(str);
                    String[] rf_list = activity.context.getResources().getStringArray(R.array.rf_list);
                    activity.rfLabel.setText(rf_list[activity.rfSpinner.getSelectedItemPosition()]);
                } else
                {
                    activity.chOutLabel.setText(activity.service.getChannelName((int) highlight.getX()));
                }
            }
        } else
        {
            Log.e("SpectrumAnalyzer", "onValueSelected:otherEntry " + entry);
            // Non-bar selections clear the output centre just as onNothingSelected does.
            activity.updateTask.setCenterX(activity.updateTask.typeNone, activity.updateTask.typeOut);
        }
    }
}
