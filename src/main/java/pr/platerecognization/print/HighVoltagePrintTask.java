/*
 * Prints the same three parking receipts through the PrintUtil SDK. initPrint gets the PrintUtil
 * instance, registers binderListener, calls printEnableMark(false) and decodes the optional
 * configured title image into printBitmap once. Each print method then sends the header image,
 * title, text rows and line feeds to printUtil and calls start last. releasePrint unregisters the
 * listener. The text comes from the same CacheHelper config, user data and response models as the
 * PrintHelper-based task.
 */
package pr.platerecognization.print;

import android.content.Context;
import android.graphics.Bitmap;

import com.example.lc_print_sdk.PrintUtil;
import com.kingja.mylibrary.util.StringUtil;

import pr.platerecognization.model.ArrearsInfoResponse;
import pr.platerecognization.model.SpaceResponse;
import pr.platerecognization.util.BmBase64Util;
import pr.platerecognization.util.CacheHelper;
import pr.platerecognization.util.IPrintTask;

public class HighVoltagePrintTask implements IPrintTask{
    /**
     * Stays null until PrintUtil.getInstance succeeds, and each print method returns early while
     * it is null.
     */
    PrintUtil printUtil;
    /**
     * Decoded and scaled once in initPrint, then reused as the header of every receipt.
     */
    private Bitmap printBitmap=null;
    @Override
    public void initPrint(Context context) {
        // Exceptions are swallowed. If getInstance fails, printUtil stays null and the print
        // methods print nothing. A bad or empty title image only leaves printBitmap null, so
        // receipts print without the header image.
        try{
            printUtil =  PrintUtil.getInstance(context);
            PrintUtil.setPrintEventListener(binderListener);
            PrintUtil.printEnableMark(false);
            if(!StringUtil.isEmpty(CacheHelper.getInstance().getSystemConfigResponse().getTitleImg())) {
                printBitmap = BmBase64Util.base64ToBitmap(CacheHelper.getInstance().getSystemConfigResponse().getTitleImg());
                if (printBitmap != null) {
                    // The decoded image is scaled by zoomBitmap before it is stored, so later
                    // prints reuse the scaled copy.
                    printBitmap = BmBase64Util.zoomBitmap(printBitmap);
                }
            }
        }catch (Exception e){}
    }

    @Override
    public void doPrint(String allText, Bitmap bitmap, SpaceResponse info) {
        if (printUtil == null) return;
        // Without a configured title image, the receipt starts directly with the line feed and
        // title.
        if(printBitmap!=null){
            printUtil.printBitmap(printBitmap);
        }
        printUtil.printLine(1);
        // The title row is skipped when PdaTitle is empty. Its trailing "\n" ends the row.
        if(!StringUtil.isEmpty(CacheHelper.getInstance().getSystemConfigResponse().getPdaTitle())) {
            printUtil.printText(2, 5, true,
                    false, CacheHelper.getInstance().getSystemConfigResponse().getPdaTitle() + "\n");
        }

        // Each text row carries its own trailing "\n", which is what separates the rows. The plate
        // row passes 5 as the second argument where the other body rows pass 3.
        printUtil.printText(2,3,false,
                false,"------------------------------------------------------\n");
        printUtil.printText(1,5,false,
                false,"车牌号         "+info.getCarNum()+"\n");
        printUtil.printText(1,3,false,
                false,"停车地点     "+info.getParkName()+"\n");

        printUtil.printText(1,3,false,
                false,"停车类型     "+info.getCardType()+"\n");

        printUtil.printText(1,3,false,
                false,"泊车位置     "+info.getSideNumber()+"\n");

        printUtil.printText(1,3,false,
                false,"停车时间     "+info.getInTime()+"\n");
        printUtil.printText(1,3,false,
                false,"收费员     "+CacheHelper.getInstance().getUserResponse().getNickName()+"\n");
        printUtil.printText(1,3,false,
                false,"收费电话     "+CacheHelper.getInstance().getUserResponse().getPhonenumber()+"\n");
        // Same format as the other receipt. For example, a fee of 12.5 and a count of 3 print as
        // "12.5元（3笔）".
        printUtil.printText(1,3,false,
                false,"欠费金额     "+info.getHistoryFeeValue()+"元（"+info.getHistoryCount()+"笔）\n");
        printUtil.printLine(1);
        printUtil.printText(2,3,false,
                false,"------------------------------------------------------\n");
        printUtil.printText(1,3,false,
                false, CacheHelper.getInstance().getSystemConfigResponse().getPdaText()+"\n\n");
        // The caller's picture goes between PdaText and PdaRemark, and the extra newlines on both
        // texts space it from them.
        printUtil.printBitmap(bitmap);
        printUtil.printText(1,3,false,
                false,"\n"+ CacheHelper.getInstance().getSystemConfigResponse().getPdaRemark()+ "\n\n");

        printUtil.printLine(1);

        // start comes after every content call, so the whole receipt has been given to printUtil
        // before it runs.
        printUtil.start();
    }

    @Override
    public void releasePrint() {
        // Removal uses the same binderListener instance registered in initPrint. Keeping that
        // listener in one field is what lets the removal match the registration.
        PrintUtil.removePrintListener(binderListener);
    }

    @Override
    public void doPrintArrears(ArrearsInfoResponse info) {
        if (printUtil == null) return;
        if(printBitmap!=null){
            printUtil.printBitmap(printBitmap);
        }
        printUtil.printLine(1);
        if(!StringUtil.isEmpty(CacheHelper.getInstance().getSystemConfigResponse().getPdaTitle())) {
            // The arrears title passes true for both flags, while the entry title passes only the
            // first.
            printUtil.printText(2, 5, true, true, CacheHelper.getInstance().getSystemConfigResponse().getPdaTitle() + "\n");
        }
        printUtil.printText(2,3,false,
                false,"------------------------------------------------------\n");
        printUtil.printText(1,5,false,
                false,"车牌号         "+info.carNum+"\n");
        printUtil.printText(1,3,false,
                false,"清缴单号     "+info.payNo+"\n");
        printUtil.printText(1,3,false,
                false,"欠费总金额     "+info.shouldPay+"\n");
        printUtil.printText(1,3,false,
                false,"欠费笔数     "+info.count+"\n");

        printUtil.printText(1,3,false,
                false,"优惠支付金额     "+info.money+"\n");

        printUtil.printText(1,3,false,
                false,"支付时间     "+info.payTime+"\n");
        printUtil.printText(1,3,false,
                false,"支付方式     "+info.payType+"\n");

        printUtil.printText(1,3,false,
                false,"收费员       "+CacheHelper.getInstance().getUserResponse().getNickName()+"\n");
        printUtil.printText(1,3,false,
                false,"收费电话       "+CacheHelper.getInstance().getUserResponse().getPhonenumber()+"\n\n\n\n");

        printUtil.start();
    }

    @Override
    public void doPrintCashLeave(SpaceResponse info) {
        if (printUtil == null) return;
        if(printBitmap!=null){
            printUtil.printBitmap(printBitmap);
        }
        printUtil.printLine(1);
        if(!StringUtil.isEmpty(CacheHelper.getInstance().getSystemConfigResponse().getPdaTitle())) {
            // String.replace swaps every "入场" (entry) in the configured title for "出场" (exit). A
            // title without it prints unchanged.
            String printTitle = CacheHelper.getInstance().getSystemConfigResponse().getPdaTitle().replace("入场","出场");
            printUtil.printText(2, 5, false, false, printTitle + "\n");
        }
        printUtil.printText(2,3,false,
                false,"------------------------------------------------------\n");
        printUtil.printText(1,5,false,
                false,"车牌号         "+info.getCarNum()+"\n");
        printUtil.printText(1,3,false,
                false,"停车地点     "+info.getParkName()+"\n");

        printUtil.printText(1,3,false,
                false,"入场时间     "+info.getInTime()+"\n");

        printUtil.printText(1,3,false,
                false,"停车时长     "+info.getStopTime()+"\n");

        printUtil.printText(1,3,false,
                false,"实际支付     "+info.getShouldPay1()+"\n");

        printUtil.printText(1,3,false,
                false,"支付时间     "+info.getPayTime()+"\n");

        printUtil.printText(1,3,false,
                false,"收费员       "+CacheHelper.getInstance().getUserResponse().getNickName()+"\n");
        printUtil.printText(1,3,false,
                false,"收费电话       "+CacheHelper.getInstance().getUserResponse().getPhonenumber()+"\n\n\n\n");

        printUtil.start();
    }

    @Override
    public String getDeviceName() {
        return "HighVoltage";
    }
    /**
     * Both callbacks are empty, so the version string and the print result codes are received but
     * ignored.
     */
    private PrintUtil.PrinterBinderListener binderListener = new PrintUtil.PrinterBinderListener() {

        @Override
        public void onVersion(String version) {
        }

        @Override
        public void onPrintCallback(int code) {

        }
    };
}
