/*
 * Checks sam's hex helpers in both directions, and the return codes of its reader calls when no
 * card answers.
 */
package pr.platerecognization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import hardware.rfid.sam;

import org.junit.Test;

/** The PSAM card reader answers through its stand-in (no card); its hex helpers convert both ways. */
public class CardReaderTest {

    @Test
    public void readerWithoutCardAndHexBothWays() {
        byte[] apdu = sam.stringToBytes("00a4040008a000000333010101");
        // Output is upper case whatever the input case, and the offset and length select bytes, so
        // 1, 1 gives only the second byte.
        assertEquals("00A4040008A000000333010101", sam.BytesToString(apdu, 0, apdu.length));
        assertEquals("A4", sam.BytesToString(apdu, 1, 1));
        // An odd trailing digit is dropped: "1a2" gives the single byte 0x1A.
        assertArrayEquals(new byte[]{0x1A}, sam.stringToBytes("1a2"));
        assertNull(sam.stringToBytes(""));

        byte[] response = new byte[256];
        int[] length = {-1};
        assertEquals(0, sam.Open());
        // Before a card answers, power-on and send both return -2 and set the length to 0; after
        // Close, power-on returns -1.
        assertEquals(-2, sam.PowerOn1(0, response, length));
        assertEquals(0, length[0]);
        assertEquals(-2, sam.SendCommand2(apdu, apdu.length, response, length));
        assertEquals(0, sam.Close());
        assertEquals(-1, sam.PowerOn2(0, response, length));
    }
}
