package com.project.franklin.dcf2_menu_v4_0;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppTest {

    @Test
    public void opensDisconnectedWithoutDevice() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !activity.controller.hasFlag(8));
        TextView state = activity.findViewById(R.id.textView_Value_Interface);
        assertEquals(activity.getString(R.string.disconnected), state.getText().toString());
        assertEquals(Color.RED, state.getCurrentTextColor());
        assertEquals("103 dBuV", text(activity, R.id.textView_powerLevel));
    }
}
