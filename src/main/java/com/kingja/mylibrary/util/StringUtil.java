package com.kingja.mylibrary.util;

public class StringUtil {

    private StringUtil() {
    }

    /**
     * True for null or a zero-length text. Blank text such as " " is not empty.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
