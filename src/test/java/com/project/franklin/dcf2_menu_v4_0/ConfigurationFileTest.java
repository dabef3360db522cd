/*
 * Saves the configuration to a file in the public Downloads folder and loads it back through the
 * main screen's buttons and dialogs. It checks the file's bytes, FilterDevice's level, slope and
 * filter, and the values shown. A second test covers loading with no file and saving where a
 * folder blocks the path.
 */
package com.project.franklin.dcf2_menu_v4_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import standin.FilterDevice;

public class ConfigurationFileTest extends AppTest {
    final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "cap532_configuration.bin");

    /**
     * Load first asks for confirmation with the recover warning. Pressing yes then leads to a
     * result dialog with a content button, which this method waits for.
     */
    void loadAndConfirm(MainActivity activity) throws InterruptedException {
        activity.loadButton.performClick();
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.button_layout_determine_yes) != null);
        assertEquals(activity.getString(R.string.recover_warning), text(dialog(), R.id.textView_layout_determine));
        click(dialog(), R.id.button_layout_determine_yes);
        waitFor(() -> dialog().isShowing() && dialog().findViewById(R.id.button_layout_content) != null);
    }

    @Test
    public void saveThenLoadRestoresTheDeviceAndTheScreen() throws Exception {
        // Port 2's filter is wider than its channel needs.
        FilterDevice.slots.get(2).filter = 2;
        MainActivity activity = connected();
        activity.saveButton.performClick();
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals(activity.getString(R.string.save_file_successfully), text(dialog(), R.id.textView_layout_content));
        byte[] saved = Files.readAllBytes(file.toPath());
        assertEquals(0x55, saved[0]);
        // setup record: level 105, slope 3, amplifier 1, antenna 1; then channel 1 E21 to E22 on port 1
        assertEquals("[23, -1, 105, 3, 16]", java.util.Arrays.toString(java.util.Arrays.copyOfRange(saved, 1, 6)));
        assertEquals(-128, saved[7]);
        assertEquals("[23, 0, 8, 9, 0]", java.util.Arrays.toString(java.util.Arrays.copyOfRange(saved, 10, 15)));
        // The offset is 1 + 9 * 33 + 2 = 300, which is where the country code FRA is expected.
        assertEquals("FRA", new String(saved, 1 + 9 * 33 + 2, 3, "UTF-8"));
        click(dialog(), R.id.button_layout_content);
        waitForDialogs();

        // Level and slope each go up by one, 105 to 106 and 3 to 4, so the load has values to
        // change back.
        activity.plPlusButton.performClick();
        activity.slPlusButton.performClick();
        waitFor(() -> FilterDevice.level == 106 && FilterDevice.slope == 4);
        waitFor(() -> text(activity, R.id.textView_slope).equals("-4 dBuV"));

        loadAndConfirm(activity);
        assertEquals(activity.getString(R.string.load_file_successfully), text(dialog(), R.id.textView_layout_content));
        assertEquals(105, FilterDevice.level);
        assertEquals(3, FilterDevice.slope);
        // The load restores filter 2 as saved, rather than a filter derived from port 2's channel.
        assertEquals(2, FilterDevice.slots.get(2).filter);
        assertEquals(5, activity.controller.getFilterCalc().getNames().length);
        click(dialog(), R.id.button_layout_content);
        waitFor(() -> text(activity, R.id.textView_powerLevel).equals("105 dBuV") && text(activity, R.id.textView_slope).equals("-3 dBuV"));
        assertEquals(3, activity.channelAdapter.getItemCount());
    }

    @Test
    public void loadWithoutFileShowsTheError() throws Exception {
        MainActivity activity = connected();
        assertFalse(file.exists());
        loadAndConfirm(activity);
        assertEquals(activity.getString(R.string.no_configuration_file), text(dialog(), R.id.textView_layout_content));
        // A failed load leaves the device's level at 105.
        assertEquals(105, FilterDevice.level);
        click(dialog(), R.id.button_layout_content);
        waitForDialogs();

        // A folder in the file's place: nothing can be written there.
        file.mkdirs();
        activity.saveButton.performClick();
        waitFor(() -> dialog().isShowing() && dialog().findViewById(R.id.button_layout_content) != null);
        assertEquals(activity.getString(R.string.save_file_failed), text(dialog(), R.id.textView_layout_content));
    }
}
