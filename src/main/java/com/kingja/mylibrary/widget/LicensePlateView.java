package com.kingja.mylibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Row for entering a licence plate. Screens that take plate input implement its InputListener.
 */
public class LicensePlateView extends LinearLayout {

    public LicensePlateView(Context context) {
        super(context);
    }

    public LicensePlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Told when a character is deleted and when the plate is complete.
     */
    public interface InputListener {
        void deleteContent();

        void inputComplete(String carNumber);
    }
}
