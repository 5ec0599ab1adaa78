package com.ice.util_jar;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage paths of the device.
 */
public class PathUtils {
    private static final String APP_DIR = File.separator + "Android" + File.separator + "data";

    /**
     * Returns the root of every mounted storage volume, the primary one first; a removable card
     * (TF card) follows it. There is always at least one entry.
     */
    public static String[] getPaths(Context context) {
        List<String> paths = new ArrayList<>();
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                // an unavailable volume gives a null entry
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                int appDir = path.indexOf(APP_DIR);
                String root = appDir > 0 ? path.substring(0, appDir) : path;
                if (!paths.contains(root)) {
                    paths.add(root);
                }
            }
        }
        if (paths.isEmpty()) {
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return paths.toArray(new String[0]);
    }
}
