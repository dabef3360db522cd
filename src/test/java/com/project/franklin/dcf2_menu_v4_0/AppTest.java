package com.project.franklin.dcf2_menu_v4_0;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.FilterDevice;

/** Starts the app's screens as the phone does, with the device stand-in, and waits for them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    final Application app = RuntimeEnvironment.getApplication();
    final List<ActivityController<?>> screens = new ArrayList<>();
    ActivityController<MainActivity> main;

    /** The app keeps its state in statics: each test starts from a phone that just booted. */
    @Before
    public void resetApp() {
        FilterDevice.reset();
        new UsbHidDevice().close(app);
        DeviceController controller = new DeviceController();
        controller.clearFlags(~0);
        controller.setDeviceMode(0);
        controller.getDialogManager().resetState();
        ChannelManager.setRegion(0);
        app.getSharedPreferences("CFSetting", 0).edit().putInt("LANG", 1).commit();
    }

    /** Closes the screens a test opened and waits for their command threads to end. */
    @After
    public void closeScreens() throws InterruptedException {
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
                // the test closed it
            }
        }
        new UsbHidDevice().close(app);
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().equals("MainCmdCtrl"))
                thread.join(10000);
    }

    /** Starts a screen as the launcher or an intent does. */
    <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    /** Attaches the device and opens the main screen until it shows the synced device. */
    MainActivity connected() {
        FilterDevice.attach(false);
        main = launch(MainActivity.class, null);
        waitFor(() -> main.get().channelAdapter != null);
        waitForDialogs();
        return main.get();
    }

    /** Runs the main looper and lets the command thread work until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits until no dialog shows and nothing is left for the main looper, twice in a row. */
    static void waitForDialogs() {
        boolean[] settledBefore = { false };
        waitFor(() -> {
            boolean settled = !new DeviceController().getDialogManager().dialogShowing
                    && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero();
            boolean twice = settled && settledBefore[0];
            settledBefore[0] = settled;
            return twice;
        });
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A tap: a button that is not clickable takes none. */
    static void click(Dialog dialog, int id) {
        View button = dialog.findViewById(id);
        assertTrue(button.isClickable() && button.performClick());
    }

    static String row(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return text(row, R.id.txv_content1) + " | " + text(row, R.id.txv_content2) + " | "
                + text(row, R.id.txv_content3) + " | " + text(row, R.id.txv_content4);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
