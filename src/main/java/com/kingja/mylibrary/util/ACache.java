package com.kingja.mylibrary.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
        return get(new File(context.getCacheDir(), DIR_NAME));
    }

    public static ACache get(File cacheDir) {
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
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(value.getBytes(UTF_8));
            out.flush();
            out.close();
            out = null;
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
            closeQuietly(out);
            if (tmp.exists()) {
                tmp.delete();
            }
        }
    }

    /**
     * Returns the stored value, or null when the key has none.
     */
    public synchronized String getAsString(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, UTF_8);
        } catch (IOException e) {
            Trace.e("ACache", "get " + key + " failed", e);
            return null;
        } finally {
            closeQuietly(in);
        }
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

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
