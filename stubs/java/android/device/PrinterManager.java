// Stand-in for the Urovo handheld SDK class android.device.PrinterManager (its built-in printer,
// used by UrovoPrintTask). No real device: a page is set up, texts and pictures are drawn onto it
// at y positions, and printPage prints the page top to bottom, writing each text with
// android.util.Log.i("PrinterManager", text), one call per text, exactly as given; bitmaps are
// written as "[bitmap WxH]". Device state and commands (open/close, page set-up, paper feed) are
// written with Log.d under the same tag.
package android.device;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Page printer. Text heights follow a simple metric: a line is as high as the font size, a
 * single-byte character is half the font size wide and any other character the full font size,
 * and text wraps at the given width (or the page's right edge). Drawing calls return the height
 * drawn in pixels, or a negative status when the printer is not open or no page is set up.
 */
public class PrinterManager {
    private static final String TAG = PrinterManager.class.getSimpleName();

    private static final int PRNSTS_OK = 0;
    private static final int PRNSTS_ERR = -256;

    private boolean mOpen;
    private boolean mPageReady;
    private int mPageWidth;
    private int mPageHeight;
    private final List<Item> mItems = new ArrayList<>();

    /** Something drawn on the page: a text as given, or a bitmap as "[bitmap WxH]". */
    private static class Item {
        final int y;
        final String text;

        Item(int y, String text) {
            this.y = y;
            this.text = text;
        }
    }

    public int open() {
        if (!mOpen) {
            mOpen = true;
            Log.d(TAG, "[open]");
        }
        return PRNSTS_OK;
    }

    public int close() {
        if (mOpen) {
            mOpen = false;
            mPageReady = false;
            mItems.clear();
            Log.d(TAG, "[close]");
        }
        return PRNSTS_OK;
    }

    /**
     * Starts a new, empty page.
     *
     * @param width  page width in pixels
     * @param height page height in pixels, -1 to grow with what is drawn
     */
    public int setupPage(int width, int height) {
        if (!checkOpen()) {
            return PRNSTS_ERR;
        }
        mItems.clear();
        mPageWidth = width;
        mPageHeight = height;
        mPageReady = true;
        Log.d(TAG, "[page " + width + "x" + height + "]");
        return PRNSTS_OK;
    }

    public int drawBitmap(Bitmap bitmap, int x, int y) {
        if (!checkPage()) {
            return PRNSTS_ERR;
        }
        if (bitmap == null) {
            Log.w(TAG, "[no bitmap given]");
            return PRNSTS_ERR;
        }
        mItems.add(new Item(y, "[bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]"));
        return PRNSTS_OK;
    }

    /**
     * Draws a text into the box at (x, y) of the given width; returns the height drawn.
     *
     * @param height box height, -1 for as high as the text needs
     */
    public int drawTextEx(String text, int x, int y, int width, int height, String fontName,
                          int fontSize, int rotate, int style, int format) {
        if (!checkPage()) {
            return PRNSTS_ERR;
        }
        int boxWidth = width > 0 ? width : mPageWidth - x;
        int drawn = textHeight(text, boxWidth, fontSize);
        if (height >= 0 && drawn > height) {
            drawn = height;
        }
        mItems.add(new Item(y, text));
        return drawn;
    }

    /** Draws a text at (x, y), wrapping at the page's right edge; returns the height drawn. */
    public int drawText(String text, int x, int y, String fontName, int fontSize, boolean bold,
                        boolean italic, int rotate) {
        return drawTextEx(text, x, y, 0, -1, fontName, fontSize, rotate, 0, 0);
    }

    /** Prints the page top to bottom and starts a new empty one of the same size. */
    public int printPage(int rotate) {
        if (!checkPage()) {
            return PRNSTS_ERR;
        }
        List<Item> items = new ArrayList<>(mItems);
        // stable: things drawn at the same y keep their drawing order
        Collections.sort(items, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                return Integer.compare(a.y, b.y);
            }
        });
        Log.d(TAG, "[print page " + mPageWidth + "x" + mPageHeight + ", " + items.size() + " items]");
        for (Item item : items) {
            Log.i(TAG, item.text);
        }
        mItems.clear();
        return PRNSTS_OK;
    }

    /** Feeds the paper by the given number of pixel lines. */
    public int paperFeed(int lines) {
        if (!checkOpen()) {
            return PRNSTS_ERR;
        }
        Log.d(TAG, "[feed " + lines + "]");
        return PRNSTS_OK;
    }

    private boolean checkOpen() {
        if (!mOpen) {
            Log.w(TAG, "[refused: printer not open]");
        }
        return mOpen;
    }

    private boolean checkPage() {
        if (!checkOpen()) {
            return false;
        }
        if (!mPageReady) {
            Log.w(TAG, "[refused: no page set up]");
        }
        return mPageReady;
    }

    /** Height of a text wrapped at maxWidth; each "\n" starts a new line, "" is no line at all. */
    private static int textHeight(String text, int maxWidth, int fontSize) {
        if (text == null || text.isEmpty() || fontSize <= 0) {
            return 0;
        }
        int lines = 0;
        for (String part : text.split("\n", -1)) {
            int lineWidth = 0;
            int partLines = 1;
            for (int i = 0; i < part.length(); i++) {
                int charWidth = part.charAt(i) < 0x80 ? fontSize / 2 : fontSize;
                if (maxWidth > 0 && lineWidth + charWidth > maxWidth && lineWidth > 0) {
                    partLines++;
                    lineWidth = 0;
                }
                lineWidth += charWidth;
            }
            lines += partLines;
        }
        return lines * fontSize;
    }
}
