/*
 * Popup marker for MPAndroidChart charts that shows one line of text for the highlighted entry and
 * sits centred above it. The text depends on the entry type: candle entries show their high, bar
 * entries show a channel label, and any other entry shows its y value in dBuV.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

@SuppressLint("ViewConstructor")
public class ChartMarkerView extends MarkerView
{
    private final TextView contentText;

    public ChartMarkerView(Context context, int layoutResource)
    {
        super(context, layoutResource);
        contentText = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public MPPointF getOffset()
    {
        // A negative half width and a negative full height put the marker's bottom centre on the
        // touched point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight)
    {
        if (entry instanceof CandleEntry)
        {
            CandleEntry candleEntry = (CandleEntry) entry;
            // Candle entries show their high rounded to no decimals.
            contentText.setText(Utils.formatNumber(candleEntry.getHigh(), 0, true));
        }
        else
        {
            if (entry instanceof BarEntry)
            {
                // The bar's x is formatted with no decimals, parsed back and raised by 7: x 0
                // shows CH7 and x 3 shows CH10.
                int ch = Integer.parseInt(Utils.formatNumber(entry.getX(), 0, true)) + 7;
                contentText.setText("CH" + ch);
            }
            else
            {
                contentText.setText(Utils.formatNumber(entry.getY(), 0, true) + "dBuV");
            }
        }

        // The base refreshContent measures and lays out the view after the text changes, so
        // getOffset works with the new width and height.
        super.refreshContent(entry, highlight);
    }
}
