/*
 * Checks what the main screen shows about the USB link and the device at each stage: launched with
 * no device, connected, detached, refused for pairing, and connected only after USB permission is
 * granted later. Tests set FilterDevice's static fields before launching. They then poll the
 * screen and the DeviceController flags, mode and driver with waitFor.
 */
package com.project.franklin.dcf2_menu_v4_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;

import standin.FilterDevice;

public class MainScreenTest extends AppTest {

    @Test
    public void opensDisconnectedWithoutDevice() {
        MainActivity activity = launch(MainActivity.class, null).get();
        // Flag 8 must clear when no device is present. The screen then shows the disconnected text
        // in red and the default level of 103 dBuV.
        waitFor(() -> !activity.controller.hasFlag(8));
        TextView state = activity.findViewById(R.id.textView_Value_Interface);
        assertEquals(activity.getString(R.string.disconnected), state.getText().toString());
        assertEquals(Color.RED, state.getCurrentTextColor());
        assertEquals("103 dBuV", text(activity, R.id.textView_powerLevel));
    }

    @Test
    public void connectsAndShowsTheDeviceState() {
        // A connected screen reflects FilterDevice's defaults: port 1 and antenna 1 on, port 2
        // off, level 105, and slope 3 shown negated as -3 dBuV.
        MainActivity activity = connected();
        assertEquals(Color.GREEN, ((TextView) activity.findViewById(R.id.textView_Value_Interface)).getCurrentTextColor());
        assertTrue(((Switch) activity.findViewById(R.id.switch_port1)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.switch_ant1)).isChecked());
        assertEquals(false, ((Switch) activity.findViewById(R.id.switch_port2)).isChecked());
        assertEquals("105 dBuV", text(activity, R.id.textView_powerLevel));
        assertEquals("-3 dBuV", text(activity, R.id.textView_slope));
        assertEquals("2.1.0", text(activity, R.id.textView_dcf_version));
        assertEquals("2.1.3", text(activity, R.id.textView_mcu_version));
        Spinner country = activity.findViewById(R.id.sp_country_info);
        // Five countries are offered with FRA selected. The table-update row is visible and the
        // channel list holds three rows.
        assertEquals(5, country.getCount());
        assertEquals("FRA", country.getSelectedItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_CHTableUpdate).getVisibility());
        RecyclerView list = activity.findViewById(R.id.R_view_channelContent);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("3 | 2 | CH07 | CH08", row(list, 0));
        assertEquals("1 | 1 | CH21 | CH22", row(list, 2));
    }

    @Test
    public void detachShowsDisconnectedThenTheDefaults() {
        // Country 2 is set before connecting, so ESP is selected. After the detach the spinner
        // must fall back to a single entry at position 0.
        FilterDevice.country = 2;
        MainActivity activity = connected();
        Spinner country = activity.findViewById(R.id.sp_country_info);
        assertEquals("ESP", country.getSelectedItem());
        FilterDevice.detach();
        waitFor(() -> text(activity, R.id.textView_Value_Interface).equals(activity.getString(R.string.disconnected)));
        assertEquals(0, DeviceController.getActiveFlags());
        // The closed link takes no transfer.
        assertEquals(1, activity.controller.getDriver().write(activity, new byte[] { 28 }));
        assertEquals(1, activity.controller.getDriver().read(activity));
        // After a pause and resume with no device, flag 8 clears and the country spinner and
        // channel list hold only their defaults.
        main.pause().resume();
        waitFor(() -> !activity.controller.hasFlag(8));
        waitForDialogs();
        assertEquals(1, country.getCount());
        assertEquals(0, country.getSelectedItemPosition());
        assertEquals(0, activity.channelAdapter.getItemCount());
    }

    @Test
    public void unpairedDeviceShowsThePairingError() {
        // A customer code of {1, 2} is expected to fail pairing. The error dialog appears, flag 16
        // is set, no channels load and the target level stays at the default of 103.
        FilterDevice.customerCode = new int[] { 1, 2 };
        FilterDevice.attach(false);
        MainActivity activity = launch(MainActivity.class, null).get();
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.button_layout_content) != null);
        assertEquals(activity.getString(R.string.sync_error_description_pairing), text(dialog(), R.id.textView_layout_content));
        assertTrue(activity.controller.hasFlag(16));
        assertEquals(0, activity.controller.getChannelManager().getChannelCount());
        assertEquals(103, activity.controller.getChannelManager().getTargetLevel());
    }

    @Test
    public void permissionGrantedLaterConnects() {
        FilterDevice.attach(false);
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbDevice device = usb.getDeviceList().values().iterator().next();
        // With permission revoked, the app sits in mode 1 with no flags until permission is
        // granted and the app's own permission broadcast carries EXTRA_PERMISSION_GRANTED true.
        shadowOf(usb).revokePermission(device, app.getPackageName());
        MainActivity activity = launch(MainActivity.class, null).get();
        waitFor(() -> DeviceController.getCurrentMode() == 1);
        assertEquals(0, DeviceController.getActiveFlags());
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        app.sendBroadcast(new Intent("com.project.franklin.dcf2_menu_v4_0_hid.USB_PERMISSION_APP")
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // The three channels then load and the interface label shows the HID_app text.
        waitFor(() -> activity.channelAdapter != null && activity.channelAdapter.getItemCount() == 3);
        assertEquals(activity.getString(R.string.HID_app), text(activity, R.id.textView_Value_Interface));
    }
}
