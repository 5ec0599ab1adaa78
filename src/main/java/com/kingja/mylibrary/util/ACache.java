package com.kingja.mylibrary.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Small string cache kept as one file per key in the "ACache" folder of the app's cache dir.
 * Entries survive process restarts until clear() or until the system clears the cache dir.
 */
public class ACache {
    private static final String DIR_NAME = "ACache";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Map<String, ACache> INSTANCES = new HashMap<>();

    private final File mCacheDir;

    private ACache(File cacheDir) {
        this.mCacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        File cacheDir = new File(context.getCacheDir(), DIR_NAME);
        synchronized (INSTANCES) {
            String key = cacheDir.getAbsolutePath();
            ACache cache = INSTANCES.get(key);
            if (cache == null) {
                cache = new ACache(cacheDir);
                INSTANCES.put(key, cache);
            }
            return cache;
        }
    }

    /**
     * Stores the value under the key, replacing any earlier one. A null value removes the entry.
     */
    public synchronized void put(String key, String value) {
        if (value == null) {
            remove(key);
            return;
        }
        if (!mCacheDir.exists() && !mCacheDir.mkdirs()) {
            Trace.e("ACache", "cannot create " + mCacheDir);
            return;
        }
        File file = fileFor(key);
        File tmp = new File(mCacheDir, file.getName() + ".tmp");
        try {
            try (OutputStream out = new FileOutputStream(tmp)) {
                out.write(value.getBytes(UTF_8));
            }
            if (!tmp.renameTo(file)) {
                // Some file systems do not replace on rename.
                file.delete();
                if (!tmp.renameTo(file)) {
                    Trace.e("ACache", "cannot write " + file);
                }
            }
        } catch (IOException e) {
            Trace.e("ACache", "put " + key + " failed", e);
        } finally {
            tmp.delete();
        }
    }

    /**
     * Returns the stored value, or null when the key has none.
     */
    public synchronized String getAsString(String key) {
        File file = fileFor(key);
        byte[] bytes = file.exists() ? Base64Util.readFile(file) : null;
        return bytes == null ? null : new String(bytes, UTF_8);
    }

    public synchronized boolean remove(String key) {
        return fileFor(key).delete();
    }

    /**
     * Removes every entry of this cache.
     */
    public synchronized void clear() {
        File[] files = mCacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * The file name is the key's UTF-8 bytes in hex, so distinct keys never share a file.
     */
    private File fileFor(String key) {
        byte[] bytes = key.getBytes(UTF_8);
        StringBuilder name = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            name.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return new File(mCacheDir, name.toString());
    }
}
