package com.kingja.mylibrary.permission;

import java.util.List;

/**
 * Answer to Acp.request, on the main thread.
 */
public interface AcpListener {
    /**
     * Every requested permission is granted.
     */
    void onGranted();

    /**
     * At least one permission was refused; the list holds the refused ones.
     */
    void onDenied(List<String> permissions);
}
