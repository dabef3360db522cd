/*
 * Click handler for one channel row that asks the UI handler to open the edit dialog for that
 * row's channel, using the count and position captured when the row was bound.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.view.View;

class ChannelEditListener  implements View.OnClickListener
{
    final ChannelAdapter adapter;
    final int count, position;

    ChannelEditListener(ChannelAdapter adapter, int count, int position)
    {
        this.adapter = adapter;
        this.count = count;
        this.position = position;
    }

    @Override
    public void onClick(View view)
    {
        // count - position - 1 undoes the adapter's reversed order: with count 5, position 0 gives
        // list index 4. The message is delayed 100 ms.
        adapter.controller.sendUiMessage(MessageType.UI_CREATE_EDIT_DIALOG,null,
                count - position - 1, 0, 100);
    }
}
