/*
 * Drives the main screen's channel list through adding a channel, cancelling an add, the
 * 32-channel limit, editing, cancelling an edit, an edit across pause and resume, and swipe
 * deletion. Each test begins from connected(), which shows three channels, and checks both the
 * list rows and FilterDevice's slots. Dialog steps are clicks followed by sleeps or by waitFor,
 * which runs the main looper while the command thread works, so device-side results are awaited
 * rather than read at once.
 */
package com.project.franklin.dcf2_menu_v4_0;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.FilterDevice;

public class ChannelListTest extends AppTest {

    /** Clicks a dialog button and lets the command thread take what it posted first. */
    static void press(Dialog dialog, int id) throws InterruptedException {
        click(dialog, id);
        Thread.sleep(300);
    }

    /**
     * The text colour reports the check of the current setting: green when accepted and red when
     * refused, which is what the tests below wait for.
     */
    static TextView description(Dialog dialog) {
        return dialog.findViewById(R.id.textView_configuration_description);
    }

    @Test
    public void addChecksTheSettingTunesItAndAddsIt() throws Exception {
        MainActivity activity = connected();
        activity.fabInput.performClick();
        waitFor(() -> dialog() != null && dialog().isShowing() && description(dialog()).getCurrentTextColor() == Color.GREEN);
        Dialog add = dialog();
        // The new channel starts on the last port (2) at the first free channel, E05 to E05.
        assertEquals("CH05", text(add, R.id.textView_configuration_chaIn));
        // The new channel is already tuned on the device while the dialog is open: three slots
        // become four before add is pressed.
        assertEquals(4, FilterDevice.slots.size());
        // Power reads "0 dBuV" until a measurement arrives, so the test waits for any other text
        // first.
        waitFor(() -> !text(add, R.id.textView_configuration_chaPower).equals("0 dBuV"));
        assertEquals("57 dBuV", text(add, R.id.textView_configuration_chaPower));

        // E08 is the output of channel 3: refused in red, and add does nothing.
        for (int i = 0; i < 3; i++) {
            // Three steps move the output from E05 to E08. waitFor(() -> true) idles the main
            // looper for 250 ms, so each click is handled before the next one.
            click(add, R.id.imbChOutPlus);
            waitFor(() -> true);
        }
        waitFor(() -> description(add).getCurrentTextColor() == Color.RED);
        assertEquals(activity.getResources().getStringArray(R.array.channel_notification)[1], description(add).getText().toString());
        // Confirming a refused setting adds nothing, so the count stays at three.
        press(add, R.id.button_layout_warning_yes);
        assertEquals(3, activity.controller.getChannelManager().getChannelCount());

        // A fourth step gives E09, which is free, and the check turns green again.
        click(add, R.id.imbChOutPlus);
        waitFor(() -> description(add).getCurrentTextColor() == Color.GREEN);
        assertEquals("CH05 to CH09 on port 2", description(add).getText().toString());
        press(add, R.id.button_layout_warning_yes);
        waitFor(() -> activity.channelAdapter.getItemCount() == 4);
        assertEquals("4 | 2 | CH05 | CH09", row(list(activity), 0));
        assertEquals(4, FilterDevice.slots.get(3).out);
    }

    @Test
    public void cancelUntunesTheNewChannel() throws Exception {
        MainActivity activity = connected();
        activity.fabInput.performClick();
        waitFor(() -> FilterDevice.slots.size() == 4);
        // An edit not yet written goes with the channel: nothing is written after the untune.
        click(dialog(), R.id.imbChOutPlus);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        // Clicking no right after the edit, before its delayed write, must drop that write along
        // with the channel.
        press(dialog(), R.id.button_layout_warning_no);
        waitFor(() -> FilterDevice.slots.size() == 3 && !dialog().isShowing());
        // Idles two seconds, past the one-second write delay, then checks that no late write
        // brought a fourth slot back or changed slot 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(300);
        assertEquals(3, FilterDevice.slots.size());
        assertEquals("8 9 0", FilterDevice.slots.get(0).in + " " + FilterDevice.slots.get(0).out + " " + FilterDevice.slots.get(0).port);
        assertEquals(3, activity.channelAdapter.getItemCount());
    }

    @Test
    public void atMost32Channels() {
        // Slots 3 to 31 add 29 channels to the three built in, 32 in all, so the add button shows
        // only the limit toast.
        for (int i = 3; i < 32; i++)
            FilterDevice.slots.add(new FilterDevice.Slot(30, 22 + i, 2, 1));
        MainActivity activity = connected();
        activity.fabInput.performClick();
        assertEquals(activity.getString(R.string.max_channel) + " = 32", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingARowEditsThatChannel() throws Exception {
        MainActivity activity = connected();
        // Rows are newest first.
        editChannel1(activity);
        Dialog edit = dialog();
        assertEquals(String.format(activity.getString(R.string.channel_edit), 1), titleOf(activity));
        click(edit, R.id.imbChOutPlus);
        // The edit reaches the device while the dialog is still open, before yes is pressed.
        waitFor(() -> FilterDevice.slots.get(0).out == 10);
        press(edit, R.id.button_layout_warning_yes);
        waitFor(() -> row(list(activity), 2).equals("1 | 1 | CH21 | CH23"));
        assertEquals(10, activity.controller.getChannelManager().getOutChannel(0));
    }

    @Test
    public void anEditPausedBeforeItIsWrittenIsWrittenOnResume() throws Exception {
        MainActivity activity = connected();
        editChannel1(activity);
        click(dialog(), R.id.imbChOutPlus);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        // Pausing and resuming the screen while the edit is still unwritten must not lose the
        // edit.
        main.pause().resume();
        // The edit is written a second after it was made, before the resume's connection check.
        Thread.sleep(1000);
        waitFor(() -> FilterDevice.slots.get(0).out == 10);
        waitForDialogs();
    }

    @Test
    public void cancellingAnEditWritesTheOriginalBack() throws Exception {
        MainActivity activity = connected();
        editChannel1(activity);
        click(dialog(), R.id.imbChOutPlus);
        waitFor(() -> FilterDevice.slots.get(0).out == 10);
        press(dialog(), R.id.button_layout_warning_no);
        // Pressing no writes the original output back to the device and to the channel manager.
        waitFor(() -> FilterDevice.slots.get(0).out == 9);
        assertEquals(9, activity.controller.getChannelManager().getOutChannel(0));
    }

    @Test
    public void swipingARowDeletesThatChannel() {
        MainActivity activity = connected();
        RecyclerView.ViewHolder row = list(activity).findViewHolderForAdapterPosition(1);
        // Calls the swipe callback directly on row 1, the middle channel, instead of performing a
        // gesture.
        new ChannelTouchCallback(activity).onSwiped(row, ItemTouchHelper.START);
        waitFor(() -> activity.channelAdapter.getItemCount() == 2 && FilterDevice.slots.size() == 2);
        assertEquals(2, FilterDevice.slots.get(1).in);
        // Channel 1 moves up from row 2 to row 1 once the middle row is gone.
        assertEquals("1 | 1 | CH21 | CH22", row(list(activity), 1));
    }

    /** Taps the last row (channel 1, E21 to E22 on port 1) and waits for its checked edit dialog. */
    static void editChannel1(MainActivity activity) {
        list(activity).findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> dialog() != null && dialog().isShowing() && description(dialog()).getCurrentTextColor() == Color.GREEN);
    }

    static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.R_view_channelContent);
    }

    static String titleOf(MainActivity activity) {
        // Reads the title from the dialog manager's channel dialog rather than from the dialog
        // that ShadowDialog finds.
        return activity.controller.getDialogManager().channelDialog.titleView.getText().toString();
    }
}
