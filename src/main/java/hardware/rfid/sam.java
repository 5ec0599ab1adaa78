/*
 * Java side of a native library named "hardware-psam", which is loaded once when the class is
 * first used, plus two hex helpers for building and reading byte buffers. The native calls come in
 * numbered pairs (PowerOn1/PowerOn2, PowerOff1/PowerOff2, SendCommand1/SendCommand2). Those that
 * return data take a caller-allocated response array and a one-element int array for the length.
 * BytesToString and stringToBytes convert between such byte arrays and uppercase hex text.
 */
package hardware.rfid;

public class sam {
    static {
        System.loadLibrary("hardware-psam");
    }

    public static native int Close();

    public static native String GetVersion();

    public static native int Open();

    public static native int OpenIap();

    public static native int PowerOff1();

    public static native int PowerOff2();

    public static native int PowerOn1(int mode, byte[] response, int[] responseLength);

    public static native int PowerOn2(int mode, byte[] response, int[] responseLength);

    public static native int SendCommand1(byte[] command, int commandLength, byte[] response, int[] responseLength);

    public static native int SendCommand2(byte[] command, int commandLength, byte[] response, int[] responseLength);

    public static native String Testscan();

    public static native byte[] getIapData();

    /**
     * Reads b[start] through b[start + length - 1], so a range past the array's end throws
     * ArrayIndexOutOfBoundsException. Masking with 255 turns negative bytes into 0..255, and
     * single digits are zero-padded: byte -1 gives "FF" and byte 10 gives "0A".
     */
    public static String BytesToString(byte[] b, int start, int length) {
        String result = "";
        for (int i = start; i < start + length; i++) {
            String stmp = Integer.toHexString(b[i] & 255);
            if (stmp.length() == 1) {
                stmp = "0" + stmp;
            }
            result = result + stmp.toUpperCase();
        }
        return result;
    }

    private static byte charToByte(char c) {
        // The caller uppercases the text first, so lowercase hex digits still match this table.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static byte[] stringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        String upperHex = hexString.toUpperCase();
        // An odd-length string loses its last character: "ABC" gives one byte, 0xAB.
        int length = upperHex.length() / 2;
        char[] hexChars = upperHex.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The first digit is the high nibble: "1F" gives (1 << 4) | 15 = 31.
            d[i] = (byte) ((charToByte(hexChars[pos]) << 4) | charToByte(hexChars[pos + 1]));
        }
        return d;
    }
}
