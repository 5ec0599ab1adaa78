package com.kingja.mylibrary.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * Renders views into bitmaps (for example a receipt layout that is then printed) and scales them.
 */
public class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * Measures and lays out the view at its width (its fixed layout width, else its current
     * width, else the screen width) with the height its content needs, and draws it on white
     * into a new ARGB_8888 bitmap. The view gets a layout request afterwards so its parent places
     * it again.
     */
    public static Bitmap drawMeasureView(View view) {
        int width;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.width > 0) {
            width = params.width;
        } else if (view.getWidth() > 0) {
            width = view.getWidth();
        } else {
            width = view.getResources().getDisplayMetrics().widthPixels;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        return measureAndDraw(view, widthSpec, heightSpec);
    }

    /**
     * Like drawMeasureView, but width and height are both the size the content wants
     * (unspecified measure specs), so the bitmap is as narrow as the widest child.
     */
    public static Bitmap drawMeasureView1(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        return measureAndDraw(view, spec, spec);
    }

    private static Bitmap measureAndDraw(View view, int widthSpec, int heightSpec) {
        view.measure(widthSpec, heightSpec);
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        view.requestLayout();
        return bitmap;
    }

    /**
     * Scales the bitmap to maxWidth pixels wide, keeping its aspect ratio (smaller bitmaps are
     * enlarged, larger ones reduced). Returns the bitmap itself when it already has that width,
     * and null for a null bitmap.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxWidth) {
        if (bitmap == null || maxWidth <= 0 || bitmap.getWidth() == maxWidth) {
            return bitmap;
        }
        int height = Math.max(1, Math.round(bitmap.getHeight() * (maxWidth / (float) bitmap.getWidth())));
        return Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
    }
}
