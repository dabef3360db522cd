// The host's part of the start command: starts the named screen under Robolectric (the phone
// here) with the filter/amplifier stand-in attached, lets it run until the screen settles, prints
// what the screen shows and writes a PNG screenshot of it to target/. Run by the README's start
// command; no test runs it.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h960dp-hdpi")
public class StartScreen {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        String screen = System.getProperty("screen", "MainActivity");
        FilterDevice.reset();
        if (!"none".equals(System.getProperty("device")))
            FilterDevice.attach(false);
        // As the phone does, a bound service is created and hands its binder on.
        Service service = Robolectric.buildService((Class<? extends Service>)
                Class.forName("com.project.franklin.dcf2_menu_v4_0.SpectrumService")).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), service.getClass()), service.onBind(null));
        // The channel table screen has no launcher entry: it is reached from the main screen.
        if (screen.equals("ChannelTableUpdateActivity"))
            start("MainActivity");
        Activity activity = start(screen);
        View root = activity.getWindow().getDecorView();
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            View content = dialog.getWindow().getDecorView();
            print(content);
            canvas.translate((root.getWidth() - content.getWidth()) / 2f, (root.getHeight() - content.getHeight()) / 2f);
            content.draw(canvas);
        }
        File png = new File("target", screen + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(String screen) throws Exception {
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>)
                Class.forName("com.project.franklin.dcf2_menu_v4_0." + screen)).setup().get();
        for (int i = 0; i < 16; i++) {
            Thread.sleep(400);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return activity;
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            for (int i = 0; i < list.getChildCount(); i++)
                System.out.println("row: " + rowText(list.getChildAt(i)));
        } else if (v instanceof CombinedChart) {
            CombinedChart chart = (CombinedChart) v;
            System.out.println("chart: " + (chart.getData() == null || chart.getData().getBarData() == null ? "empty"
                    : chart.getData().getBarData().getDataSets().get(0).getEntries().size() + " bars"));
        } else if (v instanceof Spinner) {
            System.out.println("spinner: " + ((Spinner) v).getSelectedItem());
        } else if (v instanceof SeekBar) {
            System.out.println("bar: " + ((SeekBar) v).getProgress() + " of " + ((SeekBar) v).getMax());
        } else if (v instanceof CompoundButton) {
            System.out.println("switch " + ((CompoundButton) v).getText() + ": " + (((CompoundButton) v).isChecked() ? "on" : "off"));
        } else if (v instanceof Button) {
            System.out.println("button: " + ((Button) v).getText());
        } else if (v instanceof TextView) {
            if (((TextView) v).getText().length() > 0)
                System.out.println("text: " + ((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i));
        }
    }

    private static String rowText(View v) {
        if (v instanceof TextView)
            return ((TextView) v).getText().toString();
        StringBuilder row = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            row.append(i > 0 ? " | " : "").append(rowText(((ViewGroup) v).getChildAt(i)));
        return row.toString();
    }
}
