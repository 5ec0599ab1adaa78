// Stand-in for the large-image viewer me.kareluo.intensify.image.IntensifyImageView (a View used
// in activity_image_preview by ImagePreviewActivity). Shows the picture file it is given, decoded
// with android.graphics and fitted into the view.
package me.kareluo.intensify.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;

/**
 * Image view that shows a picture file, decoded no larger than needed for the screen.
 */
public class IntensifyImageView extends ImageView {
    private static final String TAG = IntensifyImageView.class.getSimpleName();

    /** Inflated from activity_image_preview; ImageView's default scale type fits the picture in. */
    public IntensifyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the picture in the file; a file that is no picture clears the view. */
    public void setImage(File file) {
        if (file == null || !file.isFile()) {
            Log.w(TAG, "no picture file: " + file);
            setImageDrawable(null);
            return;
        }
        String path = file.getPath();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            Log.w(TAG, "not a picture: " + path);
            setImageDrawable(null);
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int sample = 1;
        while (maxSide > 0 && Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            Log.w(TAG, "cannot decode " + path);
            setImageDrawable(null);
            return;
        }
        setImageBitmap(bitmap);
    }
}
