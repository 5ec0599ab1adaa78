// Stand-in for the Sunmi demo helper sunmi.print.ESCUtil, which builds ESC/POS command bytes
// (used by SunMiPrintTask).
package sunmi.print;

/**
 * ESC/POS commands.
 */
public class ESCUtil {
    private static final byte ESC = 0x1B;

    /** ESC @: resets the printer to its power-on settings. */
    public static byte[] init_printer() {
        return new byte[]{ESC, '@'};
    }
}
