package com.kingja.mylibrary.util;

import android.content.Context;

public class Utils {

    private Utils() {
    }

    /**
     * Converts density-independent pixels to pixels for the context's display, rounded.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
