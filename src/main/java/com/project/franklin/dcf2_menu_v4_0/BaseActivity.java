package com.project.franklin.dcf2_menu_v4_0;

import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the chart screens: holds the typeface of the chart values and the hook the subclass
 * overrides.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Typeface typeface = Typeface.DEFAULT;

    protected abstract void onBaseReady();
}
