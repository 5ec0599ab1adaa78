package com.kingja.mylibrary.adapter;

import java.util.List;

public class AdapterUtil {

    private AdapterUtil() {
    }

    /**
     * True when the list is not null and holds at least one element.
     */
    public static boolean isListNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
