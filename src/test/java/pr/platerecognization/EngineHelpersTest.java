/*
 * Calls Util, Mode and OperateFile directly: call counters, int-to-byte conversions, the licence
 * device's time calls, the mode file lookup, and file writes under external storage that are read
 * back with java.nio.
 */
package pr.platerecognization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Environment;

import com.ice.util_jar.Mode;
import com.ice.util_jar.OperateFile;
import com.ice.util_jar.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The recognition engine's own helpers: counters, conversions, licence-device time, files, mode. */
@RunWith(RobolectricTestRunner.class)
public class EngineHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void helpersOfTheEngine() throws Exception {
        // Each call counts up: 1 on the first, 2 on the second.
        assertEquals(1, Util.isFirst(app));
        assertEquals(2, Util.isFirst(app));
        // Starts at 0 and grows by one with each setRecogTime.
        assertEquals(0, Util.getRecogTime(app));
        Util.setRecogTime(app);
        Util.setRecogTime(app);
        assertEquals(2, Util.getRecogTime(app));
        // Big-endian in four bytes: 258 = 1 × 256 + 2, giving 0, 0, 1, 2.
        assertArrayEquals(new byte[]{0, 0, 1, 2}, Util.intToBytes2(258));
        // Negative values survive the round trip.
        assertEquals(-2, Util.byteToInt2(Util.intToBytes2(-2)));
        // the licence device keeps no time without a licence
        assertEquals(-1, Util.getTimeFormNet());
        assertEquals(0x7549, Util.setTimeToNet(2));
        // no mode.lsc ships with the app
        assertEquals(-1, Mode.getMode("mode.lsc", app));

        // Storage must read as mounted before OperateFile writes under the external directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        OperateFile.saveByteToFile("a.bin", new byte[]{1, 2, 3, 4});
        // A second save replaces the file rather than appending to it.
        OperateFile.saveByteToFile("a.bin", new byte[]{9});
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(new File(root, "picInfo/a.bin").toPath()));
        // A path under picInfo may include a subdirectory, which the save creates.
        OperateFile.saveStringToFile("plates/b.txt", "A12345");
        assertEquals("A12345", new String(Files.readAllBytes(new File(root, "picInfo/plates/b.txt").toPath())));

        String model = OperateFile.readFileFormAssets("icevlprmodel_cn.bin", app);
        OperateFile.copyFileToSD(app, "icevlprmodel_cn.bin", "copy.bin");
        // The copy lands under iceData and matches the asset's content read as UTF-8 text.
        assertEquals(model, new String(Files.readAllBytes(new File(root, "iceData/copy.bin").toPath()), "UTF-8"));
        // A missing asset gives null rather than an exception.
        assertNull(OperateFile.readFileFormAssets("missing.txt", app));
    }
}
