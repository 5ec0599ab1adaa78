package com.kingja.mylibrary.widget;

/**
 * Licence plate input. Screens that take plate input implement its InputListener.
 */
public class LicensePlateView {

    /**
     * Told when a character is deleted and when the plate is complete.
     */
    public interface InputListener {
        void deleteContent();

        void inputComplete(String carNumber);
    }
}
