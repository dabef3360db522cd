/*
 * Drives the main screen's controls on a connected activity and checks each effect on
 * FilterDevice's static fields and on the screen. It covers the amplifier, pilot-tone and antenna
 * switches, output level and slope, the range limits, the disconnected state, the country and
 * language spinners, restore and the about dialog. Each test starts from connected(), acts through
 * clicks, seek-bar callbacks or spinner selections, then polls with waitFor until the device
 * fields and the shown text agree.
 */
package com.project.franklin.dcf2_menu_v4_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;

import standin.FilterDevice;

public class ControlsTest extends AppTest {

    @Test
    public void switchesSetAmplifiersPilotToneAndAntennaPower() {
        MainActivity activity = connected();
        activity.port2Switch.performClick();
        activity.fm1Switch.performClick();
        activity.ant1Switch.performClick();
        // Port 2 is expected at amps index 1 and FM 1 at index 4. The ant1 click turns antenna 0
        // off, because it is on after connecting.
        waitFor(() -> FilterDevice.amps[1] && FilterDevice.amps[4] && !FilterDevice.antennas[0]);
        // The controller's ChannelManager must follow the same state: antenna 0 power off, port
        // amp 1 on and pilot tone 1 from the FM switch.
        waitFor(() -> activity.controller.getChannelManager().getAntPower(0) == 0);
        assertEquals(1, activity.controller.getChannelManager().getPortAmp(1));
        assertEquals(1, activity.controller.getChannelManager().getPilotTone());
    }

    @Test
    public void levelBarAndButtonsSetTheOutputLevel() {
        MainActivity activity = connected();
        SeekBar bar = activity.findViewById(R.id.seekBarPowerLevel);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // Start and stop tracking are called around setProgress, as a user drag would produce
        // them.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(17);
        listener.onStopTrackingTouch(bar);
        // Progress 17 is expected to reach the device as 110 and show as 110 dBuV. The minus
        // button then steps it down by one.
        waitFor(() -> FilterDevice.level == 110 && text(activity, R.id.textView_powerLevel).equals("110 dBuV"));
        activity.plMinusButton.performClick();
        waitFor(() -> FilterDevice.level == 109 && text(activity, R.id.textView_powerLevel).equals("109 dBuV"));
    }

    @Test
    public void slopeButtonsSetTheSlopeShownNegated() {
        MainActivity activity = connected();
        activity.slPlusButton.performClick();
        // From the connected slope of 3, one plus step gives 4, which the screen shows negated.
        waitFor(() -> FilterDevice.slope == 4 && text(activity, R.id.textView_slope).equals("-4 dBuV"));
    }

    @Test
    public void valuesOutsideTheRangesSendNothing() {
        // Level 113 and slope 0 are set before connecting, so the screen starts at them. Plus on
        // the level and minus on the slope must send nothing, while plus on the slope still raises
        // it to 1.
        FilterDevice.level = 113;
        FilterDevice.slope = 0;
        MainActivity activity = connected();
        activity.plPlusButton.performClick();
        activity.slMinusButton.performClick();
        activity.slPlusButton.performClick();
        // The untouched level is checked on the device and on screen only after the slope step has
        // been seen.
        waitFor(() -> FilterDevice.slope == 1);
        assertEquals(113, FilterDevice.level);
        assertEquals("113 dBuV", text(activity, R.id.textView_powerLevel));
    }

    @Test
    public void nothingActsWhileDisconnected() {
        MainActivity activity = connected();
        // Once every active flag has cleared, the clicked controls must leave the connected level
        // of 105 and port 3 off, and show no restore dialog.
        FilterDevice.detach();
        waitFor(() -> DeviceController.getActiveFlags() == 0);
        activity.plPlusButton.performClick();
        activity.port3Switch.performClick();
        activity.restoreButton.performClick();
        waitFor(() -> true);
        assertEquals(105, FilterDevice.level);
        assertFalse(FilterDevice.amps[2]);
        assertFalse(dialog() != null && dialog().isShowing());
    }

    @Test
    public void countrySpinnerSelectsTheCountryAndResyncs() {
        MainActivity activity = connected();
        // Position 1 is expected to be ITA. The device, ChannelManager's region and the info
        // spinner must all follow.
        activity.countrySpinner.setSelection(1);
        waitFor(() -> FilterDevice.country == 1 && ChannelManager.getRegion() == 1
                && "ITA".equals(((Spinner) activity.findViewById(R.id.sp_country_info)).getSelectedItem()));
    }

    @Test
    public void languageSpinnerStoresTheLanguageAndRestartsTheScreen() {
        MainActivity activity = connected();
        // Index 3 is stored as the language and the activity finishes. The restart intent it
        // leaves is then launched to check the Spanish label.
        activity.languageSpinner.setSelection(3);
        waitFor(activity::isFinishing);
        assertEquals(3, new LocaleSetting().getLanguage(activity));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity spanish = launch(MainActivity.class, restart).get();
        assertEquals("Cargar configuración", spanish.loadButton.getText().toString());
    }

    @Test
    public void restoreAsksThenResetsTheDevice() {
        MainActivity activity = connected();
        activity.restoreButton.performClick();
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals(activity.getString(R.string.restore_warning), text(dialog(), R.id.textView_layout_determine));
        // Declining must leave the device's three slots in place.
        click(dialog(), R.id.button_layout_determine_no);
        waitForDialogs();
        assertEquals(3, FilterDevice.slots.size());

        activity.restoreButton.performClick();
        waitFor(() -> dialog() != null && dialog().isShowing());
        // Confirming empties the slots and the channel list, and the shown level falls back to the
        // default of 103 dBuV.
        click(dialog(), R.id.button_layout_determine_yes);
        waitFor(() -> activity.channelAdapter.getItemCount() == 0 && text(activity, R.id.textView_powerLevel).equals("103 dBuV"));
        assertTrue(FilterDevice.slots.isEmpty());
    }

    @Test
    public void aboutDialogOpensFromTheMenuAndCloses() {
        MainActivity activity = connected();
        // The menu must handle the about item, and the dialog's content button then closes it.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.about));
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals(activity.getString(R.string.aboutContent), text(dialog(), R.id.textView_layout_content));
        click(dialog(), R.id.button_layout_content);
        waitFor(() -> !dialog().isShowing());
    }
}
