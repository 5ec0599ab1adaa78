/*
 * Converts an NV21 camera frame into ARGB_8888 pixel ints, one per luma sample.
 */
package pr.platerecognization.util;

public class ICEUtils {
    public static int[] convertYUV420_NV21toARGB8888(byte[] data, int width,
                                                     int height) {
        // NV21 holds width*height luma bytes followed by interleaved V,U pairs, one pair per 2x2
        // block, so data needs size*3/2 bytes and even dimensions.
        int size = width * height;
        int offset = size;
        int[] pixels = new int[size];
        int u, v, y1, y2, y3, y4;

        // Each pass converts a 2x2 block of luma sharing one VU pair
        for (int i = 0, k = 0; i < size; i += 2, k += 2) {
            y1 = data[i] & 0xff;
            y2 = data[i + 1] & 0xff;
            y3 = data[width + i] & 0xff;
            y4 = data[width + i + 1] & 0xff;

            v = data[offset + k] & 0xff;
            u = data[offset + k + 1] & 0xff;
            v = v - 128;
            u = u - 128;

            pixels[i] = convertYUVtoARGB(y1, u, v);
            pixels[i + 1] = convertYUVtoARGB(y2, u, v);
            pixels[width + i] = convertYUVtoARGB(y3, u, v);
            pixels[width + i + 1] = convertYUVtoARGB(y4, u, v);

            // After the last block of a row pair, i skips the lower row already filled; with width
            // 4, i=2 jumps to 6 and the loop step brings it to 8.
            if (i != 0 && (i + 2) % width == 0)
                i += width;
        }

        return pixels;
    }

    private static int convertYUVtoARGB(int y, int u, int v) {
        int r, g, b;

        // Full-range BT.601 style coefficients; each channel is clamped to 0..255 and alpha is set
        // opaque.
        r = y + (int) (1.402f * v);
        g = y - (int) (0.344f * u + 0.714f * v);
        b = y + (int) (1.772f * u);
        r = r > 255 ? 255 : r < 0 ? 0 : r;
        g = g > 255 ? 255 : g < 0 ? 0 : g;
        b = b > 255 ? 255 : b < 0 ? 0 : b;
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }
}
