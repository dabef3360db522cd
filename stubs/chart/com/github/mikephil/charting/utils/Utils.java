// Stand-in for the MPAndroidChart 3.x chart library, which no registry here serves: only the
// members the app calls, written from those callers.
package com.github.mikephil.charting.utils;

import java.util.Locale;

/** Number formatting for chart labels. */
public abstract class Utils {
    /** Rounds to the given number of decimals, with thousands separated by a comma if asked. */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        return String.format(Locale.US, (separateThousands ? "%,." : "%.") + digitCount + "f", number);
    }
}
