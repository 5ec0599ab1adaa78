/*
 * Prints parking receipts on a built-in receipt printer through SunmiPrintHelper and its
 * SunmiPrinterService. initPrint must run first: it binds the service, resets the printer over
 * Bluetooth or through the helper, decodes the cached title image into printBitmap, and starts
 * polling printer status on mHandler. Each print method builds the same layout: an optional header
 * image, an optional title, a text line chosen by paper type, then two-column rows with a large
 * first row, then any footer and a paper feed. releasePrint cancels pending status polls.
 */
package pr.platerecognization.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.RemoteException;
import android.widget.Toast;

import com.kingja.mylibrary.util.StringUtil;
import com.sunmi.peripheral.printer.InnerResultCallback;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import pr.platerecognization.model.ArrearsInfoResponse;
import pr.platerecognization.model.SpaceResponse;
import pr.platerecognization.util.BmBase64Util;
import pr.platerecognization.util.CacheHelper;
import pr.platerecognization.util.IPrintTask;

import sunmi.print.BluetoothUtil;
import sunmi.print.ESCUtil;
import sunmi.print.SunmiPrintHelper;

public class SunMiPrintTask implements IPrintTask {

    /**
     * Set by initPrint and used only for the Toast messages, so print calls made before initPrint
     * have no context to show them with.
     */
    private Context context;

    /**
     * Created in initPrint and used to schedule status re-checks; releasePrint clears its queue.
     */
    private Handler mHandler;
    /**
     * Alignment codes; the same integers 0, 1 and 2 are what the print methods pass to
     * setAlignment and in their column alignment arrays.
     */
    private final int LEFT = 0x00;
    private final int CENTER = 0x01;
    private final int RIGHT = 0x02;

    /**
     * Keeps no state; context, handler and header image are all prepared by initPrint.
     */
    public SunMiPrintTask(Context context) {

    }

    @Override
    public void initPrint(Context context) {
        // The service is bound before alignment and printer reset so both go to a connected
        // printer.
        SunmiPrintHelper.getInstance().initSunmiPrinterService(context);
        this.context = context;
        mHandler = new Handler();
        SunmiPrintHelper.getInstance().setAlign(CENTER);
        // A Bluetooth printer is reset with raw ESC/POS init bytes; otherwise the helper resets
        // the built-in printer.
        if (BluetoothUtil.isBlueToothPrinter) {
            BluetoothUtil.sendData(ESCUtil.init_printer());
        } else
            SunmiPrintHelper.getInstance().initPrinter();
        // Any failure while reading the config or decoding the image is swallowed, so initPrint
        // still reaches the status check and printBitmap stays null.
        try {
            if (!StringUtil.isEmpty(CacheHelper.getInstance().getSystemConfigResponse().getTitleImg())) {
                printBitmap = BmBase64Util.base64ToBitmap(CacheHelper.getInstance().getSystemConfigResponse().getTitleImg());
                if (printBitmap != null) {
                    printBitmap = BmBase64Util.zoomBitmap(printBitmap);
                }
            }
        } catch (Exception e) {
        }
        // Starts the status poll, which may reschedule itself on mHandler.
        initPrintDeviceStatus();
    }

    @Override
    public String getDeviceName() {
        return "";
    }

    /**
     * Scaled header image decoded once per initPrint from the base64 title image in the cached
     * system config; null when the config has none or decoding returns null, and every print
     * method then skips the header.
     */
    private Bitmap printBitmap = null;

    @Override
    public void doPrint(String allText, Bitmap bitmap, SpaceResponse spaceResponse) {
        // A missing space record stops here before any printer command is sent.
        if (spaceResponse == null) {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            return;
        }
        // Any exception, such as a RemoteException from the service or a null from the cache, ends
        // the method and the remaining lines are not sent.
        try {
            SunmiPrinterService sunmiPrinterService = SunmiPrintHelper.getInstance().getSunmiPrinterService();
            if (sunmiPrinterService == null) {
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                return;
            }

            // Paper type is read before printerInit and later picks between the two separator
            // lines.
            int printerPaper = sunmiPrinterService.getPrinterPaper();
            sunmiPrinterService.printerInit(null);
            sunmiPrinterService.setAlignment(1, null);
            if (printBitmap != null) {
                // The header image is queued without acting on any callback result; the next
                // commands follow at once.
                sunmiPrinterService.printBitmap(printBitmap, new InnerResultCallback() {
                    @Override
                    public void onRunResult(boolean b) throws RemoteException {

                    }

                    @Override
                    public void onReturnString(String s) throws RemoteException {

                    }

                    @Override
                    public void onRaiseException(int i, String s) throws RemoteException {

                    }

                    @Override
                    public void onPrintResult(int i, String s) throws RemoteException {

                    }
                });
                sunmiPrinterService.printText("", null);
            }

            // The title is printed in 30-point type only when the config has a non-empty title.
            if (!StringUtil.isEmpty(CacheHelper.getInstance().getSystemConfigResponse().getPdaTitle())) {
                sunmiPrinterService.printTextWithFont(CacheHelper.getInstance().getSystemConfigResponse().getPdaTitle() + "\n", "", 30, null);
            }
            if (printerPaper == 1) {
                sunmiPrinterService.printText("", null);
            } else {
                sunmiPrinterService.printText("", null);
            }
            // clos sits in the service's column-width argument and clos_width in its alignment
            // argument, so each row splits 1:2 with the first column left-aligned (0, as LEFT) and
            // the second right-aligned (2, as RIGHT).
            int[] clos = {1, 2};
            int[] clos_width = {0, 2};
            // One array is reused for every row; each row is printed before the next assignment
            // overwrites it.
            String[] clos_text = {"", spaceResponse.getCarNum()};
            sunmiPrinterService.sendRAWData(new byte[0], null);
            // Only the first row, the plate number, is printed at 42; size drops to 22 for all
            // following rows.
            sunmiPrinterService.setFontSize(42.0f, null);
            sunmiPrinterService.printColumnsString(clos_text, clos, clos_width, null);
            sunmiPrinterService.setFontSize(22.0f, null);
            clos_text[0] = "";
            clos_text[1] = spaceResponse.getParkName();
            sunmiPrinterService.printColumnsString(clos_text, clos, clos_width, null);
            clos_text[0] = "";
            clos_text[1] = spaceResponse.getCardType();
            sunmiPrinterService.printColumnsString(clos_text, clos, clos_width, null);
            clos_text[0] = "";
            clos_text[1] = spaceResponse.getSideNumber();
            sunmiPrinterService.printColumnsString(clos_text, clos, clos_width, null);
            clos_text[0] = "";
            clos_text[1] = spaceResponse.getInTime();
            sunmiPrinterService.printColumnsString(clos_text, clos, clos_width, null);
            clos_text[0] = "";
            clos_text[1] = CacheHelper.getInstance().getUserResponse().getNickName();
            sunmiPrinterService.printColumnsString(clos_text, clos, clos_width, null);
            clos_text[0] = "";
            clos_text[1] = CacheHelper.getInstance().getUserResponse().getPhonenumber();
            sunmiPrinterService.printColumnsString(clos_text, clos, clos_width, null);
            clos_text[0] = "";
            // Fee value and count are joined with string concatenation into one cell, so a fee of
            // 12.5 and a count of 3 give "12.53".
            clos_text[1] = spaceResponse.getHistoryFeeValue() + "" + spaceResponse.getHistoryCount() + "";
            sunmiPrinterService.printColumnsString(clos_text, clos, clos_width, null);
            sunmiPrinterService.lineWrap(1, null);
            if (printerPaper == 1) {
                sunmiPrinterService.printText("", null);
            } else {
                sunmiPrinterService.printText("", null);
            }
            sunmiPrinterService.setAlignment(1, null);
            sunmiPrinterService.printTextWithFont(CacheHelper.getInstance().getSystemConfigResponse().getPdaText() + "\n", "", 20, null);
            sunmiPrinterService.lineWrap(1, null);
            // The caller's bitmap is printed without a callback after the configured text line.
            sunmiPrinterService.printBitmap(bitmap, null);
            sunmiPrinterService.lineWrap(1, null);
            sunmiPrinterService.setAlignment(1, null);
            sunmiPrinterService.printTextWithFont(CacheHelper.getInstance().getSystemConfigResponse().getPdaRemark(), "", 20, null);
            sunmiPrinterService.lineWrap(1, null);
            // Feeds paper through the helper so the receipt clears the cutter.
            SunmiPrintHelper.getInstance().feedPaper();
        } catch (Exception e) {
        }
    }

    @Override
    public void releasePrint() {
        // Removes every pending status re-check so no poll runs after release.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void doPrintArrears(ArrearsInfoResponse arrearsInfoResponse) {
        try {
            // Unlike doPrint, the response is not null-checked; a null would throw inside the try
            // and nothing after that point is printed.
            SunmiPrinterService sunmiPrinterService = SunmiPrintHelper.getInstance().getSunmiPrinterService();
            if (sunmiPrinterService == null) {
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                return;
            }
            int printerPaper = sunmiPrinterService.getPrinterPaper();
            sunmiPrinterService.printerInit(null);
            sunmiPrinterService.setAlignment(1, null);
            if (printBitmap != null) {
                sunmiPrinterService.printBitmap(printBitmap, new InnerResultCallback() {
                    @Override
                    public void onRunResult(boolean b) throws RemoteException {

                    }

                    @Override
                    public void onReturnString(String s) throws RemoteException {

                    }

                    @Override
                    public void onRaiseException(int i, String s) throws RemoteException {

                    }

                    @Override
                    public void onPrintResult(int i, String s) throws RemoteException {

                    }
                });
                sunmiPrinterService.printText("", null);
            }

            if (!StringUtil.isEmpty(CacheHelper.getInstance().getSystemConfigResponse().getPdaTitle())) {
                sunmiPrinterService.printTextWithFont(CacheHelper.getInstance().getSystemConfigResponse().getPdaTitle() + "\n", "", 30, null);
            }
            if (printerPaper == 1) {
                sunmiPrinterService.printText("", null);
            } else {
                sunmiPrinterService.printText("", null);
            }
            // Same reused 1:2 row layout as doPrint: width weights in clos, left/right alignment
            // codes in clos_width.
            int[] clos = {1, 2};
            int[] clos_width = {0, 2};
            String[] clos_text = {"", arrearsInfoResponse.carNum};
            sunmiPrinterService.sendRAWData(new byte[0], null);
            sunmiPrinterService.setFontSize(42.0f, null);
            sunmiPrinterService.printColumnsString(clos_text, clos, clos_width, null);
            sunmiPrinterService.setFontSize(22.0f, null);
            clos_text[0] = "";
            clos_text[1] = arrearsInfoResponse.payNo;
            sunmiPrinterService.printColumnsString(clos_text, clos, clos_width, null);
            clos_text[0] = "";
            clos_text[1] = arrearsInfoResponse.shouldPay;
            sunmiPrinterService.printColumnsString(clos_text, clos, clos_width, null);
            clos_text[0] = "";
            clos_text[1] = arrearsInfoResponse.count;
            sunmiPrinterService.printColumnsString(clos_text, clos, clos_width, null);
            clos_text[0] = "";
            clos_text[1] = arrearsInfoResponse.money;
            sunmiPrinterService.printColumnsString(clos_text, clos, clos_width, null);
            clos_text[0] = "";
            clos_text[1] = arrearsInfoResponse.payTime;
            sunmiPrinterService.printColumnsString(clos_text, clos, clos_width, null);
            clos_text[0] = "";
            clos_text[1] = arrearsInfoResponse.payType;
            sunmiPrinterService.printColumnsString(clos_text, clos, clos_width, null);
            clos_text[0] = "";
            clos_text[1] = CacheHelper.getInstance().getUserResponse().getNickName();
            sunmiPrinterService.printColumnsString(clos_text, clos, clos_width, null);
            clos_text[0] = "";
            clos_text[1] = CacheHelper.getInstance().getUserResponse().getPhonenumber();
            sunmiPrinterService.printColumnsString(clos_text, clos, clos_width, null);
            // Two blank lines before the feed separate the operator rows from the tear edge.
            sunmiPrinterService.lineWrap(1, null);
            sunmiPrinterService.lineWrap(1, null);
            SunmiPrintHelper.getInstance().feedPaper();
        } catch (Exception e) {
        }
    }

    @Override
    public void doPrintCashLeave(SpaceResponse spaceResponse) {
        try {
            SunmiPrinterService sunmiPrinterService = SunmiPrintHelper.getInstance().getSunmiPrinterService();
            //如果返回null，则无法正常打印
            if (sunmiPrinterService == null) {
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                return;
            }
            // Read before printerInit, as in doPrint, to choose the separator line.
            int printerPaper = sunmiPrinterService.getPrinterPaper();
            sunmiPrinterService.printerInit(null);
            sunmiPrinterService.setAlignment(1, null);
            if (printBitmap != null) {
                sunmiPrinterService.printBitmap(printBitmap, new InnerResultCallback() {
                    @Override
                    public void onRunResult(boolean b) throws RemoteException {

                    }

                    @Override
                    public void onReturnString(String s) throws RemoteException {

                    }

                    @Override
                    public void onRaiseException(int i, String s) throws RemoteException {

                    }

                    @Override
                    public void onPrintResult(int i, String s) throws RemoteException {

                    }
                });
                sunmiPrinterService.printText("", null);
            }

            if (!StringUtil.isEmpty(CacheHelper.getInstance().getSystemConfigResponse().getPdaTitle())) {
                sunmiPrinterService.printTextWithFont(CacheHelper.getInstance().getSystemConfigResponse().getPdaTitle().replace("", "") + "\n", "", 30, null);
            }
            if (printerPaper == 1) {
                sunmiPrinterService.printText("", null);
            } else {
                sunmiPrinterService.printText("", null);
            }
            // clos and clos_width give the same 1:2 left/right rows as the other receipts.
            int[] clos = {1, 2};
            int[] cloR = {2, 4};
            int[] clos_width = {0, 2};
            String[] clos_text = {"", spaceResponse.getCarNum()};
            sunmiPrinterService.sendRAWData(new byte[0], null);
            sunmiPrinterService.setFontSize(42.0f, null);
            sunmiPrinterService.printColumnsString(clos_text, clos, clos_width, null);
            clos_text[0] = "";
            clos_text[1] = spaceResponse.getParkName();
            // The font drops to 22 after the 42-point plate row and before the park name is
            // printed, so only the plate is large.
            sunmiPrinterService.setFontSize(22.0f, null);
            sunmiPrinterService.printColumnsString(clos_text, clos, clos_width, null);
            clos_text[0] = "";
            clos_text[1] = spaceResponse.getInTime();
            sunmiPrinterService.printColumnsString(clos_text, clos, clos_width, null);
            clos_text[0] = "";
            clos_text[1] = spaceResponse.getStopTime();
            sunmiPrinterService.printColumnsString(clos_text, clos, clos_width, null);
            clos_text[0] = "";
            clos_text[1] = spaceResponse.getShouldPay1();
            sunmiPrinterService.printColumnsString(clos_text, clos, clos_width, null);
            clos_text[0] = "";
            clos_text[1] = spaceResponse.getPayTime();
            sunmiPrinterService.printColumnsString(clos_text, clos, clos_width, null);
            clos_text[0] = "";
            clos_text[1] = CacheHelper.getInstance().getUserResponse().getNickName();
            sunmiPrinterService.printColumnsString(clos_text, clos, clos_width, null);
            clos_text[0] = "";
            clos_text[1] = CacheHelper.getInstance().getUserResponse().getPhonenumber();
            sunmiPrinterService.printColumnsString(clos_text, clos, clos_width, null);
            // Five blank lines here, more than the other receipts, before the helper's paper feed.
            sunmiPrinterService.lineWrap(5, null);
            SunmiPrintHelper.getInstance().feedPaper();
        } catch (Exception e) {
        }
    }

    /**
     * Built-in printers only; a Bluetooth printer returns at once with no check.
     */
    private void initPrintDeviceStatus() {
        if (BluetoothUtil.isBlueToothPrinter) {
            return;
        }
        // Reads the helper's current detection state; each branch handles one state.
        int status = SunmiPrintHelper.getInstance().sunmiPrinter;
        if (status == SunmiPrintHelper.NoSunmiPrinter) {
            // No printer found: the user is told and polling stops.
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
        } else if (status == SunmiPrintHelper.CheckSunmiPrinter) {
            // still checking: poll again after a second
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initPrintDeviceStatus();
                }
            }, 1000);
        } else if (status == SunmiPrintHelper.FoundSunmiPrinter) {
        } else {
            // Any state other than none, checking or found re-binds the service without scheduling
            // another check.
            SunmiPrintHelper.getInstance().initSunmiPrinterService(context);
        }
    }

}
