/*
 * Shows the channel list in a RecyclerView, reading every row straight from the ChannelManager it
 * was given and turning input and output channel numbers into labels through a new ChannelTable on
 * each bind. Rows appear in reverse order, so the newest channel is on top. Each row gets a
 * ChannelEditListener holding the count and position from bind time, which sends the edit request
 * through the DeviceController.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder>
{
    /**
     * Package-visible so that ChannelEditListener can reach sendUiMessage through the adapter.
     */
    DeviceController controller;
    private ChannelManager    manager;                      // keep reference to channel manager

    public ChannelAdapter(ChannelManager manager, DeviceController controller)
    {
        this.manager = manager;
        this.controller = controller;
    }

    List getChannels() {
        return manager.getChannels();
    }

    /**
     * Looks up the four row TextViews once per inflated row view, so rebinding a recycled row only
     * sets text.
     */
    class ChannelViewHolder extends RecyclerView.ViewHolder {
        // Keep references to related UI objects related to list view
        TextView positionText, portText, inputText, outputText;

        ChannelViewHolder(View view)
        {
            super(view);
            positionText = (TextView) view.findViewById(R.id.txv_content1);
            portText     = (TextView) view.findViewById(R.id.txv_content2);
            inputText    = (TextView) view.findViewById(R.id.txv_content3);
            outputText   = (TextView) view.findViewById(R.id.txv_content4);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ChannelViewHolder holder, @SuppressLint("RecyclerView") int position)
    {
        ChannelTable chtable = new ChannelTable();
        int count = manager.getChannelCount();
        // Rows are reversed. With 5 channels, position 0 gives row 5 and reads index 4, so the
        // last added channel is shown first. The row value is the 1-based number shown in the
        // first column.
        int row = count - position;

        // Fill in next row of data
        int port     = manager.getInPort(row - 1) + 1;
        String in_ch  = chtable.getChannelLabel(manager.getInChannel(row - 1));
        String out_ch = chtable.getChannelLabel(manager.getOutChannel(row - 1));

        holder.positionText.setText(Integer.toString(row));
        // The port was raised by one above, so stored port 0 is shown as 1.
        holder.portText.setText(Integer.toString(port));
        holder.inputText.setText(in_ch);
        holder.outputText.setText(out_ch);

        // Assign listener to handle clicks
        holder.itemView.setOnClickListener(new ChannelEditListener(this, count, position));
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_content, parent, false);
        return new ChannelViewHolder(v);
    }

    @Override
    public int getItemCount()
    {
        // The adapter keeps no copy of the list, so after the manager's list changes the
        // RecyclerView needs a notify call before it rebinds.
        return manager.getChannelCount();
    }
}
