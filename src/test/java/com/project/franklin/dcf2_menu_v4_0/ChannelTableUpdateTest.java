/*
 * Tests the channel-table update screen opened from the main screen. It covers ticking countries
 * into an ordered list of at most five, clearing that list, uploading the built table to
 * FilterDevice, and the information menu and back arrow. open() must run first; it sets controller
 * and screen, which box and list then read.
 */
package com.project.franklin.dcf2_menu_v4_0;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import standin.FilterDevice;

public class ChannelTableUpdateTest extends AppTest {
    ActivityController<ChannelTableUpdateActivity> controller;
    ChannelTableUpdateActivity screen;

    /** Opens the screen from the main screen's button, with the device's countries synced. */
    void open() {
        MainActivity activity = connected();
        activity.chTableUpdateButton.performClick();
        // Robolectric records a started activity instead of launching it, so the test launches the
        // screen itself from the recorded intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        controller = launch(ChannelTableUpdateActivity.class, shadowOf(activity).getNextStartedActivity());
        screen = controller.get();
        // countries stays null until the device's country list has been loaded, so the test waits
        // for it.
        waitFor(() -> screen.countries != null);
        waitForDialogs();
    }

    CheckBox box(String country) {
        for (CheckBox box : screen.countryCheckBoxes)
            if (box.getText().toString().equals(country))
                return box;
        // No box carries that label, and the failure message names the country.
        throw new AssertionError(country);
    }

    /**
     * Joins the five list lines with ';'. An empty line reads " ", so a cleared list gives " ; ; ;
     * ; ;".
     */
    String list() {
        StringBuilder list = new StringBuilder();
        for (int id : new int[] { R.id.txv_countryList1, R.id.txv_countryList2, R.id.txv_countryList3,
                R.id.txv_countryList4, R.id.txv_countryList5 })
            list.append(text(screen, id)).append(';');
        return list.toString();
    }

    @Test
    public void loadsTheCountriesAndTicksUpToFive() {
        open();
        assertEquals(8, screen.countries.length);
        assertEquals("AUT", screen.countryCheckBoxes[0].getText().toString());
        assertTrue(box("FRA").isChecked() && box("DEU").isChecked() && !box("AUT").isChecked());
        assertEquals(" 1. FRA; 2. ITA; 3. ESP; 4. DEU; 5. PRT;", list());

        // AUT would be a sixth tick, so the screen unchecks it again and shows the size warning,
        // with the limit 5, in a snackbar.
        box("AUT").performClick();
        waitFor(() -> !box("AUT").isChecked());
        assertEquals(String.format(screen.getString(R.string.table_size_warning), 5), snackbarText(screen.getWindow().getDecorView()));
        box("ITA").performClick();
        assertEquals(" 1. FRA; 2. ESP; 3. DEU; 4. PRT; ;", list());
        box("AUT").performClick();
        assertEquals(" 1. FRA; 2. ESP; 3. DEU; 4. PRT; 5. AUT;", list());

        // Shown again, the screen ticks the listed countries anew.
        box("ESP").performClick();
        // After ESP is unticked, four countries remain. Showing the screen again rebuilds the
        // ticks from the list, so checkedCount is 4.
        controller.pause().stop().restart().resume();
        waitForDialogs();
        assertTrue(box("FRA").isChecked() && box("PRT").isChecked() && box("AUT").isChecked() && !box("ESP").isChecked());
        assertEquals(4, screen.checkedCount);
    }

    @Test
    public void clearEmptiesTheListAndUpdateThenRefuses() {
        open();
        screen.clearButton.performClick();
        waitFor(() -> list().equals(" ; ; ; ; ;"));
        assertFalse(box("FRA").isChecked());
        // With an empty list the update is refused with the first update error instead of
        // uploading.
        screen.updateButton.performClick();
        waitFor(() -> dialog().isShowing() && dialog().findViewById(R.id.button_layout_content) != null);
        assertEquals(screen.getString(R.string.tableUpdate_error1), text(dialog(), R.id.textView_layout_content));
    }

    @Test
    public void updateUploadsTheBuiltTable() {
        open();
        screen.updateButton.performClick();
        waitFor(() -> dialog().findViewById(R.id.button_layout_content) != null);
        assertEquals(screen.getString(R.string.successfully_update), text(dialog(), R.id.textView_layout_content));
        ChannelTableBuilder builder = new ChannelTableBuilder();
        int size = builder.getUpdateFileSize();
        assertEquals(2784, size);
        // Header bytes 4 and 5 carry the size, high byte first: 10 * 256 + 224 (the byte -32) =
        // 2784.
        assertEquals("[0, 0, 0, 0, 10, -32]", Arrays.toString(Arrays.copyOf(FilterDevice.swuHeader, 6)));
        // Copying both arrays to size compares just the first 2784 bytes of the built data and the
        // received data.
        assertArrayEquals(Arrays.copyOf(builder.getUpdateData(), size), Arrays.copyOf(FilterDevice.swuData.toByteArray(), size));
        // The upload was ended, not left open.
        assertTrue(FilterDevice.swuEnded);
    }

    @Test
    public void informationMenuAndBackArrow() {
        open();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.information));
        waitFor(() -> dialog().isShowing() && dialog().findViewById(R.id.button_layout_content) != null);
        assertEquals(screen.getString(R.string.channel_update_tool_country_info), text(dialog(), R.id.textView_layout_content));
        click(dialog(), R.id.button_layout_content);
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // The navigation arrow is the toolbar's ImageButton child, and clicking it finishes the
        // screen.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Searches the view tree depth first for the snackbar's text view and returns its text, or
     * null when none is found.
     */
    static String snackbarText(View view) {
        if (view.getId() == android.support.design.R.id.snackbar_text)
            return ((TextView) view).getText().toString();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = snackbarText(((ViewGroup) view).getChildAt(i));
            if (text != null)
                return text;
        }
        return null;
    }
}
