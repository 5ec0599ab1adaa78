/*
 * Prints parking receipts on a handheld thermal printer through android.device.PrinterManager, as
 * one implementation of IPrintTask. initPrint opens the printer and decodes the header image from
 * the cached system config, keeping it in printBitmap for later pages. Each of the three receipt
 * methods sets up a page 384 pixels wide and draws that image if present. It then stacks text rows
 * downward by adding each row's drawn height to a running y, prints the page and feeds paper. Row
 * values come from the response passed in, plus the collector and config read from CacheHelper on
 * each call. mPrinterManager is only created in initPrint, so it must run before any receipt
 * method, and releasePrint closes the printer.
 */
package pr.platerecognization.print;

import android.content.Context;
import android.device.PrinterManager;
import android.graphics.Bitmap;

import com.kingja.mylibrary.util.StringUtil;

import pr.platerecognization.model.ArrearsInfoResponse;
import pr.platerecognization.model.SpaceResponse;
import pr.platerecognization.util.BmBase64Util;
import pr.platerecognization.util.CacheHelper;
import pr.platerecognization.util.IPrintTask;

public class UrovoPrintTask implements IPrintTask {
    PrinterManager mPrinterManager;
    private int mTextSize = 26;
    private int mOffsetX = 132;
    String fontName = "arial";

    private static final int PRNSTS_ERR_DRIVER = -257;
    private static final int PRNSTS_ERR = -256;
    private static final int PRNSTS_BUSY = -4;
    private static final int PRNSTS_OVER_HEAT = -2;
    private static final int PRNSTS_OUT_OF_PAPER = -1;
    private static final int PRNSTS_OK = 0;
    private static final int PRNSTS_UNDER_VOLTAGE = -3;

    private static final int MIN_PRINTER_HUE_VALUE = 0;
    private static final int MAX_PRINTER_HUE_VALUE = 4;
    private static final int DEF_PRINTER_HUE_VALUE = 0;
    private static final int MIN_PRINTER_SPEED_VALUE = 0;
    private static final int MAX_PRINTER_SPEED_VALUE = 9;
    private static final int DEF_PRINTER_SPEED_VALUE = 9;


    /**
     * Header image shared by all three receipts; it stays null when the config has no title image
     * or decoding fails, and the receipts then start their text at the top of the page.
     */
    private Bitmap printBitmap = null;

    public UrovoPrintTask() {
    }

    @Override
    public void initPrint(Context context) {
        // The manager is created once and reused, but open is called on every initPrint.
        if (mPrinterManager == null) {
            mPrinterManager = new PrinterManager();
        }
        mPrinterManager.open();
        // Any exception while reading the config or decoding is swallowed, so a bad image only
        // drops the header and never stops printing.
        try {
            if (!StringUtil.isEmpty(CacheHelper.getInstance().getSystemConfigResponse().getTitleImg())) {
                printBitmap = BmBase64Util.base64ToBitmap(CacheHelper.getInstance().getSystemConfigResponse().getTitleImg());
                if (printBitmap != null) {
                    // zoomBitmap runs only on a successful decode, because base64ToBitmap can
                    // return null.
                    printBitmap = BmBase64Util.zoomBitmap(printBitmap);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void doPrint(String allText, Bitmap bmChoose, final SpaceResponse response) {
        // Every text row below uses this same 384 width, so rows span the full page.
        mPrinterManager.setupPage(384, -1);
        int y0 = 0;
        if (printBitmap != null) {
            // The image is drawn at x 60, y 10, and y0 takes its height without the 10 offset, so
            // a 100 pixel image spans 10 to 110 and the title row starts at 115.
            mPrinterManager.drawBitmap(printBitmap, 60, 10);
            y0 = printBitmap.getHeight();
        }
        // y accumulates the drawn text heights; each row is placed 10px below it
        int y = y0 + mPrinterManager.drawTextEx("" + CacheHelper.getInstance().getSystemConfigResponse().getPdaTitle(), 0, y0 + 15, 384, -1, this.fontName, 28, 0, 0, 0);
        String line = "----------------------------------";
        y += mPrinterManager.drawTextEx(line, 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        y += mPrinterManager.drawTextEx("车牌号         " + response.getCarNum(), 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        y += mPrinterManager.drawTextEx("停车地点     " + response.getParkName(), 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        y += mPrinterManager.drawTextEx("停车类型     " + response.getCardType(), 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        y += mPrinterManager.drawTextEx("泊车位置     " + response.getSideNumber(), 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        y += mPrinterManager.drawTextEx("停车时间     " + response.getInTime(), 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        y += mPrinterManager.drawTextEx("收费员     " + CacheHelper.getInstance().getUserResponse().getNickName(), 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        y += mPrinterManager.drawTextEx("收费电话     " + CacheHelper.getInstance().getUserResponse().getPhonenumber(), 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        // The row joins the arrears amount and the arrears count into one line of text.
        y += mPrinterManager.drawTextEx("欠费金额     " + response.getHistoryFeeValue() + "元（" + response.getHistoryCount() + "笔）", 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        // This spacer row uses drawText with mTextSize rather than drawTextEx, and its height is
        // still added to y.
        y += mPrinterManager.drawText("       ", 0, y + 10, this.fontName, this.mTextSize, false, false, 0);
        y += mPrinterManager.drawTextEx(CacheHelper.getInstance().getSystemConfigResponse().getPdaText() + "\n", 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        // The selected image is optional; y grows by its height plus the 10 pixel gap, so the
        // remark lands below it.
        if (null != bmChoose) {
            mPrinterManager.drawBitmap(bmChoose, 60, y + 10);
            y += bmChoose.getHeight() + 10;
        }

        // The remark is the last row, so its height is not added, and its leading newline replaces
        // the usual 10 pixel gap.
        mPrinterManager.drawTextEx("\n" + CacheHelper.getInstance().getSystemConfigResponse().getPdaRemark(), 0, y, 384, -1, this.fontName, 28, 0, 0, 0);
        // printPage and paperFeed run only after all rows are drawn, so the whole receipt goes out
        // as one page.
        mPrinterManager.printPage(0);
        mPrinterManager.paperFeed(16);

    }


    @Override
    public void releasePrint() {
        if (mPrinterManager != null) {
            mPrinterManager.close();
        }
    }

    /**
     * Values are read straight from the public fields of ArrearsInfoResponse, not through getters.
     */
    @Override
    public void doPrintArrears(final ArrearsInfoResponse response) {
        mPrinterManager.setupPage(384, -1);
        int y0 = 0;
        if (printBitmap != null) {
            mPrinterManager.drawBitmap(printBitmap, 60, 10);
            y0 = printBitmap.getHeight();
        }
        int y = y0 + mPrinterManager.drawTextEx(CacheHelper.getInstance().getSystemConfigResponse().getPdaTitle(), 0, y0 + 15, 384, -1, this.fontName, 28, 0, 0, 0);
        String line = "----------------------------------";
        y += mPrinterManager.drawTextEx(line, 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        y += mPrinterManager.drawTextEx("车牌号         " + response.carNum, 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        y += mPrinterManager.drawTextEx("清缴单号     " + response.payNo, 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        y += mPrinterManager.drawTextEx("欠费总金额     " + response.shouldPay, 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        y += mPrinterManager.drawTextEx("欠费笔数     " + response.count, 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        y += mPrinterManager.drawTextEx("优惠支付金额     " + response.money, 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        y += mPrinterManager.drawTextEx("支付时间     " + response.payTime, 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        y += mPrinterManager.drawTextEx("支付方式     " + response.payType, 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        y += mPrinterManager.drawTextEx("收费员       " + CacheHelper.getInstance().getUserResponse().getNickName(), 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        y += mPrinterManager.drawTextEx("收费电话       " + CacheHelper.getInstance().getUserResponse().getPhonenumber(), 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        // A trailing blank row whose height is ignored, since nothing is drawn after it.
        mPrinterManager.drawTextEx("         ", 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        mPrinterManager.printPage(0);
        mPrinterManager.paperFeed(16);
    }

    @Override
    public void doPrintCashLeave(final SpaceResponse response) {
        mPrinterManager.setupPage(384, -1);
        int y0 = 0;
        if (printBitmap != null) {
            mPrinterManager.drawBitmap(printBitmap, 60, 10);
            y0 = printBitmap.getHeight();
        }
        // Every 入场 in the configured title becomes 出场 for the exit receipt, and replace requires
        // getPdaTitle to be non-null.
        String pdaTitle = CacheHelper.getInstance().getSystemConfigResponse().getPdaTitle().replace("入场", "出场");
        int y = y0 + mPrinterManager.drawTextEx(pdaTitle + "\n", 0, y0 + 15, 384, -1, this.fontName, 28, 0, 0, 0);
        String line = "----------------------------------";
        y += mPrinterManager.drawTextEx(line, 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        y += mPrinterManager.drawTextEx("车牌号         " + response.getCarNum(), 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        y += mPrinterManager.drawTextEx("停车地点     " + response.getParkName(), 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        y += mPrinterManager.drawTextEx("入场时间     " + response.getInTime(), 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        y += mPrinterManager.drawTextEx("停车时长     " + response.getStopTime(), 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        // The paid amount printed here comes from getShouldPay1.
        y += mPrinterManager.drawTextEx("实际支付     " + response.getShouldPay1(), 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        y += mPrinterManager.drawTextEx("支付时间     " + response.getPayTime(), 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        y += mPrinterManager.drawTextEx("收费员     " + CacheHelper.getInstance().getUserResponse().getNickName(), 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        y += mPrinterManager.drawTextEx("收费电话     " + CacheHelper.getInstance().getUserResponse().getPhonenumber(), 0, y + 10, 384, -1, this.fontName, 28, 0, 0, 0);
        // The closing blank row is drawn at y with no gap and uses drawText with mTextSize.
        mPrinterManager.drawText("         ", 0, y, this.fontName, this.mTextSize, false, false, 0);
        mPrinterManager.printPage(0);
        mPrinterManager.paperFeed(16);
    }

    @Override
    public String getDeviceName() {
        // A fixed identifier string for this printer implementation.
        return "Urovo";
    }
}
