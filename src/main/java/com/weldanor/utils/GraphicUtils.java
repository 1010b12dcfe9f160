package com.weldanor.utils;

import android.content.res.Resources;

/**
 * Screen measure helpers.
 */
public class GraphicUtils
{
    /**
     * Density-independent pixels in the screen's pixels, rounded.
     */
    public static int dpToPxInt(int dp)
    {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
