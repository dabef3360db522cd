/*
 * Runs the software, frequency-table and MCU updates through the main screen's update dialog
 * against FilterDevice. It checks which bytes the device received and which result text the dialog
 * shows. file() writes a patterned update file with an 11-byte header to the public Downloads
 * folder, and startUpdate() walks the dialog from the type choice to the confirmation prompt. Each
 * test then confirms and waits for the result dialog. Device replies, such as a refusing header
 * reply, sequence acknowledgements, a wrong MCU sum or a different version, are set on
 * FilterDevice before connecting.
 */
package com.project.franklin.dcf2_menu_v4_0;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.widget.Spinner;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.FilterDevice;

public class UpdateTest extends AppTest {

    /**
     * Every byte is filled with i * 7 + 3 so misplaced bytes show, then the first 11 are
     * overwritten with the header. The length must be at least 11, or arraycopy throws.
     */
    static byte[] file(String name, int length) throws Exception {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++)
            bytes[i] = (byte) (i * 7 + 3);
        // version 1.2.3, data length, customer code 1, model 2
        byte[] header = { 1, 2, 3, 0, (byte) ((length - 11) >> 8), (byte) (length - 11), 1, 2, 0, 0, 0 };
        // The length field is length - 11 in big-endian order: for 211 bytes that is 200, the
        // progress maximum the software test waits for.
        System.arraycopy(header, 0, bytes, 0, header.length);
        Files.write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name).toPath(), bytes);
        return bytes;
    }

    /** Opens the update dialog, picks the type, selects its file and confirms. */
    static void startUpdate(MainActivity activity, int type) {
        activity.swUpdateButton.performClick();
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.sp_swu_type) != null);
        ((Spinner) dialog().findViewById(R.id.sp_swu_type)).setSelection(type);
        // Waiting for selectedType makes sure the spinner choice reached the dialog before the
        // file is selected for it.
        waitFor(() -> activity.controller.getDialogManager().updateDialog.selectedType == type);
        click(dialog(), R.id.button_layout_select);
        // A found file makes OK clickable and puts its size in bytes into the description. The
        // walk ends when the confirmation's yes button appears.
        waitFor(() -> dialog().findViewById(R.id.button_layout_ok).isClickable());
        assertTrue(text(dialog(), R.id.textView_layout_description).contains(" Bytes"));
        click(dialog(), R.id.button_layout_ok);
        waitFor(() -> dialog().findViewById(R.id.button_layout_determine_yes) != null);
    }

    static void waitForResult() {
        // The result dialog is recognised by its content button.
        waitFor(() -> dialog().findViewById(R.id.button_layout_content) != null);
    }

    @Test
    public void softwareUpdateSendsTheFile() throws Exception {
        MainActivity activity = connected();
        byte[] sw = file("cap532_sw_upgrade.bin", 211);
        startUpdate(activity, 0);
        // The prompt appends the header's version bytes 1, 2, 3 as 1.2.3.
        assertEquals(activity.getString(R.string.SwUpdate_prompt) + "1.2.3", text(dialog(), R.id.textView_layout_determine));
        click(dialog(), R.id.button_layout_determine_yes);
        waitFor(() -> activity.controller.getDialogManager().progressDialog.maxValue == 200);
        waitForResult();
        assertEquals(activity.getString(R.string.successfully_update), text(dialog(), R.id.textView_layout_content));
        // The device gets the first 10 bytes as the header and bytes 10 to 210 as data. Only the
        // first 201 data bytes received are compared.
        assertArrayEquals(Arrays.copyOf(sw, 10), FilterDevice.swuHeader);
        assertArrayEquals(Arrays.copyOfRange(sw, 10, 211), Arrays.copyOf(FilterDevice.swuData.toByteArray(), 201));
        assertTrue(FilterDevice.swuEnded);
    }

    @Test
    public void sequenceNumbersWrapAfterFrame255() throws Exception {
        // With sequence acknowledgements on, all 18000 bytes after the header must arrive whole
        // and in order.
        FilterDevice.swuSeqAck = true;
        MainActivity activity = connected();
        byte[] sw = file("cap532_sw_upgrade.bin", 10 + 300 * 60);
        startUpdate(activity, 0);
        click(dialog(), R.id.button_layout_determine_yes);
        waitForResult();
        assertEquals(activity.getString(R.string.successfully_update), text(dialog(), R.id.textView_layout_content));
        assertArrayEquals(Arrays.copyOfRange(sw, 10, sw.length), FilterDevice.swuData.toByteArray());
    }

    @Test
    public void rejectedHeaderShowsWhy() throws Exception {
        // A header reply of {0, 1, 0} must end in sw_check_description2 with no data sent.
        FilterDevice.swuInitReply = new byte[] { 0, 1, 0 };
        MainActivity activity = connected();
        file("cap532_sw_upgrade.bin", 100);
        startUpdate(activity, 0);
        click(dialog(), R.id.button_layout_determine_yes);
        waitForResult();
        assertEquals(activity.getString(R.string.sw_check_description2), text(dialog(), R.id.textView_layout_content));
        assertEquals(0, FilterDevice.swuData.size());
    }

    @Test
    public void frequencyTableFileUpdateInBMode() throws Exception {
        // These version bytes are set before connecting. The table update, type 2, then shows its
        // own prompt and sends bytes 10 to 130.
        FilterDevice.version = new byte[] { 2, 0, 5, 3, 7, 2, 0, 9 };
        MainActivity activity = connected();
        byte[] table = file("cap532_frequencyTable_upgrade.bin", 131);
        startUpdate(activity, 2);
        assertEquals(activity.getString(R.string.TableUpdate_prompt), text(dialog(), R.id.textView_layout_determine));
        click(dialog(), R.id.button_layout_determine_yes);
        waitForResult();
        assertEquals(activity.getString(R.string.successfully_update), text(dialog(), R.id.textView_layout_content));
        assertArrayEquals(Arrays.copyOfRange(table, 10, 131), Arrays.copyOf(FilterDevice.swuData.toByteArray(), 121));
    }

    /** Confirms the MCU update, brings the device back in loader mode and waits for the result. */
    void mcuUpdate(MainActivity activity, int result) {
        startUpdate(activity, 1);
        assertEquals(activity.getString(R.string.McuUpdate_prompt), text(dialog(), R.id.textView_layout_determine));
        click(dialog(), R.id.button_layout_determine_yes);
        // FilterDevice must be in loader mode with every flag cleared before the attach intent is
        // delivered.
        waitFor(() -> FilterDevice.loader && DeviceController.getActiveFlags() == 0);
        // The attach of the loader brings the main screen back, as on the phone.
        main.pause().newIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).resume();
        // The screen then shows the HID_ld label and finally the result text passed in.
        waitFor(() -> text(activity, R.id.textView_Value_Interface).equals(activity.getString(R.string.HID_ld)));
        waitFor(() -> dialog().findViewById(R.id.button_layout_content) != null
                && text(dialog(), R.id.textView_layout_content).equals(activity.getString(result)));
    }

    @Test
    public void mcuUpdateRebootsToLoaderModeAndSendsTheFile() throws Exception {
        MainActivity activity = connected();
        byte[] mcu = file("cap532_mcu_upgrade.bin", 300);
        mcuUpdate(activity, R.string.successfully_update);
        // The MCU transfer sends the whole file, header included, and flag 4 is off afterwards.
        assertArrayEquals(mcu, FilterDevice.mcuData.toByteArray());
        assertFalse(activity.controller.hasFlag(4));
    }

    @Test
    public void mcuUpdateWithAWrongFileSumFails() throws Exception {
        // A wrong sum reported by the device must end in checksum_error.
        FilterDevice.mcuSumWrong = true;
        MainActivity activity = connected();
        file("cap532_mcu_upgrade.bin", 300);
        mcuUpdate(activity, R.string.checksum_error);
    }

    @Test
    public void selectWithoutFileSaysSo() {
        MainActivity activity = connected();
        activity.swUpdateButton.performClick();
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.sp_swu_type) != null);
        // No file is written in this test, so selecting for the default type names
        // cap532_sw_upgrade.bin as missing and OK stays unclickable.
        click(dialog(), R.id.button_layout_select);
        waitFor(() -> text(dialog(), R.id.textView_layout_description).length() > 0);
        assertEquals(String.format(activity.getString(R.string.no_file), "cap532_sw_upgrade.bin"),
                text(dialog(), R.id.textView_layout_description));
        assertFalse(dialog().findViewById(R.id.button_layout_ok).isClickable());
    }
}
