/*
 * Multiplies dp by the display density; for example, 16 dp at density 2.5 gives 40 px.
 */
package com.lanlevio.tech.mp3.converter.view.progressView;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels.
 */
public class DensityUtils {
    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
