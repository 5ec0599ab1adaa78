/*
 * Drives each receipt printer implementation through one whole job (initPrint, an entry receipt
 * with an 8×8 bitmap, an arrears receipt, a cash-leave receipt, releasePrint) and reads back what
 * reached the device as the Log.INFO entries under that device's log tag. setUp puts the user and
 * system config into the CacheHelper singleton and builds the record and arrears objects that
 * every job prints. Values such as the title and remark exist only in that cache, so their
 * appearance shows the tasks read it. check() requires the expected fields to appear as an ordered
 * subsequence of the logged lines. The second test drives the SunMi task's printer-status polling
 * on the main looper and the toasts it shows when no printer is found.
 */
package pr.platerecognization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Log;

import com.kingja.mylibrary.util.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import pr.platerecognization.model.ArrearsInfoResponse;
import pr.platerecognization.model.SpaceResponse;
import pr.platerecognization.model.SystemConfigResponse;
import pr.platerecognization.model.UserResponse;
import pr.platerecognization.print.DefaultPrintTask;
import pr.platerecognization.print.HighVoltagePrintTask;
import pr.platerecognization.print.SunMiPrintTask;
import pr.platerecognization.print.UrovoPrintTask;
import pr.platerecognization.util.CacheHelper;
import pr.platerecognization.util.IPrintTask;
import pr.platerecognization.util.PrintManager;
import sunmi.print.SunmiPrintHelper;

/** The four receipt printers print the three receipts of a record on their stand-in devices. */
@RunWith(RobolectricTestRunner.class)
public class PrintTasksTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SpaceResponse space;
    /**
     * Filled field by field in setUp; the same instance feeds every doPrintArrears call.
     */
    private final ArrearsInfoResponse arrears = new ArrearsInfoResponse();

    @Before
    public void setUp() {
        CacheHelper.getInstance().putUserInfo(GsonUtil.GsonToBean(
                "{\"nickName\":\"张三\",\"phonenumber\":\"13800000000\"}", UserResponse.class));
        CacheHelper.getInstance().putSystemConfig(GsonUtil.GsonToBean("{\"pdaTitle\":\"路边停车入场凭证\","
                + "\"pdaText\":\"请按时缴费\",\"pdaRemark\":\"谢谢合作\"}", SystemConfigResponse.class));
        space = GsonUtil.GsonToBean("{\"carNum\":\"浙A12345\",\"parkName\":\"解放路\",\"cardType\":\"临停\","
                + "\"sideNumber\":\"A-07\",\"inTime\":\"2024-05-01 08:00\",\"stopTime\":\"2小时\","
                + "\"historyFee\":\"12.5\",\"historyCount\":3}", SpaceResponse.class);
        // The amount and pay time are set through setters after parsing, and the cash-leave
        // receipt is expected to print both.
        space.setShouldPay1("10.00");
        space.setPayTime("2024-05-01 10:00");
        arrears.carNum = "浙B54321";
        arrears.payNo = "QJ0001";
        arrears.shouldPay = "36.00";
        arrears.count = "4";
        arrears.money = "30.00";
        arrears.payTime = "2024-05-02 09:00";
        arrears.payType = "现金";
        // Makes the SunMi helper report a found printer, so the SunMi task in the first test
        // prints instead of toasting; the second test overrides this.
        SunmiPrintHelper.setDeviceAnswer(SunmiPrintHelper.FoundSunmiPrinter);
    }

    @Test
    public void eachPrinterPrintsTheThreeReceiptsInOrder() {
        // PrintManager's default task is the high-voltage one, whose device logs under the tag
        // PrintUtil.
        assertTrue(PrintManager.getInstance().getPrintTask() instanceof HighVoltagePrintTask);
        check(PrintManager.getInstance().getPrintTask(), "PrintUtil");
        check(new DefaultPrintTask(), "PrintHelper");
        check(new UrovoPrintTask(), "PrinterManager");
        List<String> sunmi = check(new SunMiPrintTask(app), "SunmiPrinterService");
        // its field labels are emptied: each field's column follows an empty one
        for (String field : new String[]{"浙A12345", "解放路", "QJ0001", "现金", "2小时", "张三"}) {
            // indexOf finds the first line exactly equal to the value, and the line logged just
            // before it must be the empty label.
            assertEquals(field, "", sunmi.get(sunmi.indexOf(field) - 1));
        }
    }

    @Test
    public void sunMiDeviceStatusCheck() {
        SunMiPrintTask task = new SunMiPrintTask(app);
        // Puts the helper in the checking state and has the device answer checking, so initPrint
        // gets no decision yet and queues another query.
        SunmiPrintHelper.getInstance().sunmiPrinter = SunmiPrintHelper.CheckSunmiPrinter;
        SunmiPrintHelper.setDeviceAnswer(SunmiPrintHelper.CheckSunmiPrinter);
        task.initPrint(app);
        // still checking: no answer yet, asked again a second later
        SunmiPrintHelper.setDeviceAnswer(SunmiPrintHelper.NoSunmiPrinter);
        // At 900 ms the repeat query is still pending, so no toast has been shown; the extra 100
        // ms reaches the one-second mark, where the query runs, finds no printer and shows one
        // toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(0, ShadowToast.shownToastCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("", ShadowToast.getTextOfLatestToast());
        // no printer: nothing reaches a device, each receipt only shows its (emptied) toast
        ShadowLog.clear();
        task.doPrint("", null, space);
        task.doPrintArrears(arrears);
        task.doPrintCashLeave(space);
        task.doPrint("", null, null);
        // One toast from the status check plus one from each of the four print calls, including
        // the one with a null record, makes five.
        assertEquals(5, ShadowToast.shownToastCount());
        assertTrue(printed("SunmiPrinterService").isEmpty());
        task.releasePrint();
    }

    /** Prints the receipts and checks the fields reach the device in the order sent. */
    private List<String> check(IPrintTask task, String tag) {
        // Clearing first keeps entries from an earlier device or test out of this device's list.
        ShadowLog.clear();
        task.initPrint(app);
        // The 8×8 bitmap must show up as the text "[bitmap 8x8]" between the entry receipt's note
        // and its remark.
        task.doPrint("", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), space);
        task.doPrintArrears(arrears);
        task.doPrintCashLeave(space);
        task.releasePrint();
        List<String> printed = printed(tag);
        // at is the position where the search for the next field starts.
        int at = 0;
        for (String field : new String[]{"路边停车入场凭证", "浙A12345", "解放路", "临停", "A-07", "2024-05-01 08:00",
                "张三", "13800000000", "12.5", "请按时缴费", "[bitmap 8x8]", "谢谢合作",
                "路边停车", "浙B54321", "QJ0001", "36.00", "4", "30.00", "2024-05-02 09:00", "现金", "张三", "13800000000",
                "路边停车", "浙A12345", "解放路", "2024-05-01 08:00", "2小时", "10.00", "2024-05-01 10:00", "张三",
                "13800000000"}) {
            // contains rather than equals lets a field sit inside a longer printed line.
            while (at < printed.size() && !printed.get(at).contains(field)) {
                at++;
            }
            // The post-increment compares before stepping. If the scan ran off the end, the field
            // is missing or out of order; otherwise at moves past the matched line so that no
            // later field can reuse it. For example, the second "路边停车" must be found after the
            // arrears fields rather than matching the title line again.
            if (at++ == printed.size()) {
                fail(tag + " did not print " + field + " in order: " + printed);
            }
        }
        return printed;
    }

    private static List<String> printed(String tag) {
        // Only Log.INFO entries carry printed texts; device state changes are logged at other
        // levels and are dropped here.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.type == Log.INFO)
                .map(item -> item.msg).collect(Collectors.toList());
    }
}
