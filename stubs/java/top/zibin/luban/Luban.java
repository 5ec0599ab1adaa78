// Stand-in for the image compression library's top.zibin.luban.Luban (used by
// InputCarInfoActivity). Does the work itself with android.graphics: decodes the picture,
// scales it down and writes it again as JPEG into the target directory.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Compresses picture files. A file is compressed when it is larger than ignoreBy kilobytes and
 * the filter (if any) allows its path; otherwise it is handed back as it is. The work runs on a
 * background thread; the listener is told on the main thread.
 */
public class Luban {
    /** Longest side of a compressed picture, in pixels. */
    private static final int MAX_SIDE = 1280;
    /** JPEG quality of a compressed picture. */
    private static final int QUALITY = 60;

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** Collects the files and settings of one compression. */
    public static class Builder {
        private final Context context;
        private final List<File> files = new ArrayList<>();
        private int ignoreByKb = 100;
        private String targetDir;
        private CompressionPredicate filter;
        private OnCompressListener listener;

        private Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder load(File file) {
            files.add(file);
            return this;
        }

        /** Files of at most this many kilobytes are handed back uncompressed. */
        public Builder ignoreBy(int kb) {
            ignoreByKb = kb;
            return this;
        }

        /** Directory for the compressed copies; the app's cache directory when not set. */
        public Builder setTargetDir(String dir) {
            targetDir = dir;
            return this;
        }

        public Builder filter(CompressionPredicate predicate) {
            filter = predicate;
            return this;
        }

        public Builder setCompressListener(OnCompressListener compressListener) {
            listener = compressListener;
            return this;
        }

        /** Starts the compression of every loaded file. */
        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            final List<File> work = new ArrayList<>(files);
            final OnCompressListener callback = listener;
            final File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
            for (final File file : work) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }
                });
                new Thread("luban-compress") {
                    @Override
                    public void run() {
                        try {
                            final File result = compress(file, dir);
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSuccess(result);
                                    }
                                }
                            });
                        } catch (final Throwable e) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onError(e);
                                    }
                                }
                            });
                        }
                    }
                }.start();
            }
        }

        private File compress(File file, File dir) throws IOException {
            if (file == null || !file.isFile()) {
                throw new IOException("no such file: " + file);
            }
            String path = file.getPath();
            if (file.length() <= ignoreByKb * 1024L || (filter != null && !filter.apply(path))) {
                return file;
            }

            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                throw new IOException("not a picture: " + path);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new IOException("cannot decode " + path);
            }
            int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longest > MAX_SIDE) {
                float scale = MAX_SIDE / (float) longest;
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                        Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                    bitmap = scaled;
                }
            }

            if (!dir.isDirectory() && !dir.mkdirs()) {
                bitmap.recycle();
                throw new IOException("cannot create " + dir);
            }
            File out = new File(dir, System.currentTimeMillis() + "_"
                    + UUID.randomUUID().toString().substring(0, 8) + ".jpg");
            OutputStream os = new FileOutputStream(out);
            boolean written = false;
            try {
                written = bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
            } finally {
                os.close();
                bitmap.recycle();
                if (!written) {
                    out.delete();
                }
            }
            if (!written) {
                throw new IOException("cannot encode " + path);
            }
            return out;
        }

        /** Power of two that brings the longest side down to at most twice MAX_SIDE. */
        private static int sampleSize(int width, int height) {
            int longest = Math.max(width, height);
            int sample = 1;
            while (longest / sample > MAX_SIDE * 2) {
                sample *= 2;
            }
            return sample;
        }
    }
}
