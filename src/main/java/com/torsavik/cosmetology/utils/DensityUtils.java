/*
 * Converts dp and sp values to pixels using the density and font scale of the context's display
 * metrics.
 */
package com.torsavik.cosmetology.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversion with the display metrics of the given context.
 */
public class DensityUtils {

    private DensityUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * dp转px
     */
    public static int dp2px(Context context, float dpVal) {
        // The cast truncates toward zero: 10.5 dp at density 1.5 gives 15.75 px, returned as 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }

    /**
     * sp转px
     */
    public static int sp2px(Context context, float spVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spVal, context.getResources().getDisplayMetrics());
    }
}
