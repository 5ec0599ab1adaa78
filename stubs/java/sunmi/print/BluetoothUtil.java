// Stand-in for the Sunmi demo helper sunmi.print.BluetoothUtil, which sends ESC/POS bytes to a
// Sunmi printer over Bluetooth (used by SunMiPrintTask). No Bluetooth: isBlueToothPrinter is false
// unless a caller sets it, and sendData writes what it is given to android.util.Log under
// "BluetoothUtil" as one line of hex bytes, e.g. "[raw 1B 40]".
package sunmi.print;

import android.util.Log;

/**
 * Bluetooth printer link.
 */
public class BluetoothUtil {
    private static final String TAG = BluetoothUtil.class.getSimpleName();

    /** Whether receipts go to a Bluetooth printer instead of the built-in one. */
    public static boolean isBlueToothPrinter = false;

    /** Sends raw ESC/POS bytes to the Bluetooth printer. */
    public static void sendData(byte[] bytes) {
        if (bytes == null) {
            Log.w(TAG, "[no data given]");
            return;
        }
        StringBuilder line = new StringBuilder("[raw");
        for (byte b : bytes) {
            line.append(String.format(" %02X", b & 0xFF));
        }
        Log.i(TAG, line.append(']').toString());
    }
}
