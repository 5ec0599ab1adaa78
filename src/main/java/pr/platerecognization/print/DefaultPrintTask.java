/*
 * Prints parking receipts through PrintHelper. initPrint opens the helper, doPrint, doPrintArrears
 * and doPrintCashLeave each lay out one kind of receipt, and releasePrint closes the helper. Each
 * receipt is a sequence of lines: PrintLineInit sets a line height, text calls add content, and
 * PrintLineEnd finishes the line. Titles, footer texts and the collector's name and phone come
 * from the CacheHelper singleton, while vehicle and payment fields come from the response object
 * passed in. mPrintHelper is set only by initPrint, so any print call needs initPrint first and
 * needs CacheHelper's system config and user already loaded.
 */
package pr.platerecognization.print;

import Printer.PrintHelper;

import android.content.Context;
import android.graphics.Bitmap;

import java.math.BigDecimal;

import pr.platerecognization.model.ArrearsInfoResponse;
import pr.platerecognization.model.SpaceResponse;
import pr.platerecognization.util.CacheHelper;
import pr.platerecognization.util.IPrintTask;

public class DefaultPrintTask implements IPrintTask {
    private PrintHelper mPrintHelper;
    /**
     * Font size for the body rows, which also serves as the line height of the plate-number row.
     */
    private int mTextSize=26;
    /**
     * Horizontal position where the plate number starts on the plate row, so it sits to the right
     * of its label on the same line.
     */
    private int mOffsetX=132;
    private Bitmap printContentBitmap;
    @Override
    public void initPrint(Context context) {
        mPrintHelper = new PrintHelper();
        // The helper is opened with the application context rather than the context passed in,
        // which ties it to the application's lifetime.
        mPrintHelper.Open(context.getApplicationContext());
    }

    public void setPrintContentBitmap(Bitmap printContentBitmap) {
        this.printContentBitmap = printContentBitmap;
    }

    /**
     * Parking-entry receipt. The row order is: title, separator, plate, details, collector,
     * arrears, separator, PdaText, optional picture, PdaRemark, and feed. A null bitmap only drops
     * the picture.
     */
    @Override
    public void doPrint(String allText, Bitmap bitmap, SpaceResponse info) {
        //标题
        mPrintHelper.PrintStringEx(CacheHelper.getInstance().getSystemConfigResponse().getPdaTitle()+"\n",
                28, false,
                false,PrintHelper.PrintType.Centering);

        // The separator is drawn at size 18 inside an 18-high line, which keeps it thinner than
        // the text rows.
        mPrintHelper.PrintLineInit(18);//行高,用单字节字符的高度做基准
        mPrintHelper.PrintLineStringByType("---------------------------------------------------------------------",
                18, PrintHelper.PrintType.Centering, false);
        mPrintHelper.PrintLineEnd();

        // The label is left-aligned and the plate number is placed at mOffsetX within the same
        // PrintLineInit/PrintLineEnd pair, so both end up on one printed row.
        mPrintHelper.PrintLineInit(mTextSize);//行高,用单字节字符的高度做基准
        mPrintHelper.PrintLineStringByType("车牌号", mTextSize, PrintHelper.PrintType.Left, false);
        mPrintHelper.PrintLineString(info.getCarNum(), mTextSize, mOffsetX, true);
        mPrintHelper.PrintLineEnd();

        // The detail rows after this use PrintStringEx followed by PrintLineEnd, with the label
        // and its value joined into one string.
        mPrintHelper.PrintLineInit(5);//行高,用单字节字符的高度做基准
        mPrintHelper.PrintStringEx("停车地点    " + info.getParkName(), mTextSize,
                false, false, PrintHelper.PrintType.Left);
        mPrintHelper.PrintLineEnd();

        mPrintHelper.PrintStringEx("停车类型    " + info.getCardType(), mTextSize,
                false, false, PrintHelper.PrintType.Left);
        mPrintHelper.PrintLineEnd();

        mPrintHelper.PrintStringEx("泊车位置    " + info.getSideNumber(), mTextSize,
                false, false, PrintHelper.PrintType.Left);
        mPrintHelper.PrintLineEnd();

        mPrintHelper.PrintStringEx("停车时间    " + info.getInTime(), mTextSize,
                false, false, PrintHelper.PrintType.Left);
        mPrintHelper.PrintLineEnd();

        // The collector name and phone come from the cached user, not from info, so they reflect
        // whoever is logged in when printing.
        mPrintHelper.PrintStringEx("收费员         " + CacheHelper.getInstance().getUserResponse().getNickName(), mTextSize,
                false, false, PrintHelper.PrintType.Left);
        mPrintHelper.PrintLineEnd();

        mPrintHelper.PrintStringEx("收费电话    " + CacheHelper.getInstance().getUserResponse().getPhonenumber(), mTextSize,
                false, false, PrintHelper.PrintType.Left);
        mPrintHelper.PrintLineEnd();

        // The amount and the entry count are joined into one string. For example, a fee of 12.5
        // and a count of 3 print as "12.5元（3笔）".
        mPrintHelper.PrintStringEx("欠费金额    " + info.getHistoryFeeValue()+"元（"+info.getHistoryCount()+"笔）", mTextSize,
                false, false, PrintHelper.PrintType.Left);
        mPrintHelper.PrintLineEnd();
        mPrintHelper.PrintLineInit(5);//行高,用单字节字符的高度做基准
        mPrintHelper.PrintLineInit(30);//行高,用单字节字符的高度做基准
        mPrintHelper.PrintLineStringByType("---------------------------------------------------------------------",
                18, PrintHelper.PrintType.Centering, false);
        mPrintHelper.PrintLineEnd();

        mPrintHelper.PrintLineInit(30);//行高,用单字节字符的高度做基准
        // The configured PdaText is printed centered at size 24, slightly smaller than the body
        // rows.
        mPrintHelper.PrintStringEx(CacheHelper.getInstance().getSystemConfigResponse().getPdaText(),
                24, false,
                false,PrintHelper.PrintType.Centering);
        mPrintHelper.PrintLineEnd();


        // A null bitmap skips the picture, and PdaRemark follows PdaText directly.
        if (bitmap != null) {
            mPrintHelper.PrintBitmap(bitmap);
        }
        mPrintHelper.PrintLineInit(30);//行高,用单字节字符的高度做基准
        mPrintHelper.PrintStringEx(CacheHelper.getInstance().getSystemConfigResponse().getPdaRemark(),
                mTextSize, false,
                false,PrintHelper.PrintType.Centering);
        mPrintHelper.PrintLineEnd();


        mPrintHelper.PrintLineInit(40);//行高,用单字节字符的高度做基准
        mPrintHelper.PrintLineStringByType("",
                24, PrintHelper.PrintType.Right, true);
        mPrintHelper.PrintLineEnd();
        mPrintHelper.printBlankLine(10);
    }


    @Override
    public void releasePrint() {
        // The null check lets releasePrint run even when initPrint was never called.
        if (mPrintHelper != null) {
            mPrintHelper.Close();
        }
    }

    /**
     * Arrears-clearing receipt. It reads the public fields of ArrearsInfoResponse and has the same
     * header and tail as doPrint, but it has no PdaText, picture or PdaRemark.
     */
    @Override
    public void doPrintArrears(ArrearsInfoResponse info) {
        //标题
        mPrintHelper.PrintStringEx(CacheHelper.getInstance().getSystemConfigResponse().getPdaTitle()+"\n",
                28, false,
                false,PrintHelper.PrintType.Centering);

        mPrintHelper.PrintLineInit(18);//行高,用单字节字符的高度做基准
        mPrintHelper.PrintLineStringByType("---------------------------------------------------------------------",
                18, PrintHelper.PrintType.Centering, false);
        mPrintHelper.PrintLineEnd();

        mPrintHelper.PrintLineInit(mTextSize);//行高,用单字节字符的高度做基准
        mPrintHelper.PrintLineStringByType("车牌号", mTextSize, PrintHelper.PrintType.Left, false);
        // Unlike SpaceResponse, the arrears values are read directly as fields, so each is turned
        // into text by string concatenation.
        mPrintHelper.PrintLineString(info.carNum, mTextSize, mOffsetX, true);
        mPrintHelper.PrintLineEnd();

        mPrintHelper.PrintLineInit(5);//行高,用单字节字符的高度做基准
        mPrintHelper.PrintStringEx("清缴单号    " + info.payNo, mTextSize,
                false, false, PrintHelper.PrintType.Left);
        mPrintHelper.PrintLineEnd();

        mPrintHelper.PrintStringEx("欠费总金额    " + info.shouldPay, mTextSize,
                false, false, PrintHelper.PrintType.Left);
        mPrintHelper.PrintLineEnd();

        mPrintHelper.PrintStringEx("欠费笔数    " + info.count, mTextSize,
                false, false, PrintHelper.PrintType.Left);
        mPrintHelper.PrintLineEnd();

        mPrintHelper.PrintStringEx("优惠支付金额    " + info.money, mTextSize,
                false, false, PrintHelper.PrintType.Left);
        mPrintHelper.PrintLineEnd();

        mPrintHelper.PrintStringEx("支付时间    " + info.payTime, mTextSize,
                false, false, PrintHelper.PrintType.Left);
        mPrintHelper.PrintLineEnd();

        mPrintHelper.PrintStringEx("支付方式    " + info.payType, mTextSize,
                false, false, PrintHelper.PrintType.Left);
        mPrintHelper.PrintLineEnd();

        mPrintHelper.PrintStringEx("收费员         " + CacheHelper.getInstance().getUserResponse().getNickName(), mTextSize,
                false, false, PrintHelper.PrintType.Left);
        mPrintHelper.PrintLineEnd();

        mPrintHelper.PrintStringEx("收费电话    " + CacheHelper.getInstance().getUserResponse().getPhonenumber(), mTextSize,
                false, false, PrintHelper.PrintType.Left);
        mPrintHelper.PrintLineEnd();

        mPrintHelper.PrintLineInit(40);//行高,用单字节字符的高度做基准
        mPrintHelper.PrintLineStringByType("",
                24, PrintHelper.PrintType.Right, true);
        mPrintHelper.PrintLineEnd();
        mPrintHelper.printBlankLine(10);
    }

    /**
     * Exit receipt for a cash payment. It keeps the header and tail of doPrint but lists the entry
     * time, duration, amount paid and pay time in place of the arrears rows.
     */
    @Override
    public void doPrintCashLeave(SpaceResponse info) {
        //标题
        mPrintHelper.PrintStringEx(CacheHelper.getInstance().getSystemConfigResponse().getPdaTitle()+"\n",
                28, false,
                false,PrintHelper.PrintType.Centering);

        mPrintHelper.PrintLineInit(18);//行高,用单字节字符的高度做基准
        mPrintHelper.PrintLineStringByType("---------------------------------------------------------------------",
                18, PrintHelper.PrintType.Centering, false);
        mPrintHelper.PrintLineEnd();

        mPrintHelper.PrintLineInit(mTextSize);//行高,用单字节字符的高度做基准
        mPrintHelper.PrintLineStringByType("车牌号", mTextSize, PrintHelper.PrintType.Left, false);
        mPrintHelper.PrintLineString(info.getCarNum(), mTextSize, mOffsetX, true);
        mPrintHelper.PrintLineEnd();

        mPrintHelper.PrintLineInit(5);//行高,用单字节字符的高度做基准
        mPrintHelper.PrintStringEx("停车地点    " + info.getParkName(), mTextSize,
                false, false, PrintHelper.PrintType.Left);
        mPrintHelper.PrintLineEnd();

        mPrintHelper.PrintStringEx("入场时间    " + info.getInTime(), mTextSize,
                false, false, PrintHelper.PrintType.Left);
        mPrintHelper.PrintLineEnd();

        mPrintHelper.PrintStringEx("停车时长    " + info.getStopTime(), mTextSize,
                false, false, PrintHelper.PrintType.Left);
        mPrintHelper.PrintLineEnd();

        mPrintHelper.PrintStringEx("实际支付    " + info.getShouldPay1(), mTextSize,
                false, false, PrintHelper.PrintType.Left);
        mPrintHelper.PrintLineEnd();

        mPrintHelper.PrintStringEx("支付时间    " + info.getPayTime(), mTextSize,
                false, false, PrintHelper.PrintType.Left);
        mPrintHelper.PrintLineEnd();

        mPrintHelper.PrintStringEx("收费员         " + CacheHelper.getInstance().getUserResponse().getNickName(), mTextSize,
                false, false, PrintHelper.PrintType.Left);
        mPrintHelper.PrintLineEnd();

        mPrintHelper.PrintStringEx("收费电话    " + CacheHelper.getInstance().getUserResponse().getPhonenumber(), mTextSize,
                false, false, PrintHelper.PrintType.Left);
        mPrintHelper.PrintLineEnd();

        mPrintHelper.PrintLineInit(40);//行高,用单字节字符的高度做基准
        mPrintHelper.PrintLineStringByType("",
                24, PrintHelper.PrintType.Right, true);
        mPrintHelper.PrintLineEnd();
        mPrintHelper.printBlankLine(10);
    }


    /**
     * 金额字符转换成 保留 2 位小数
     */
    public String priceToStr(double value) {
        // BigDecimal.valueOf goes through Double.toString, so 2.005 becomes exactly 2.005 before
        // rounding. A NaN or infinite value throws NumberFormatException here.
        BigDecimal b = BigDecimal.valueOf(value);
        BigDecimal b1 = new BigDecimal(1);
        // Dividing by 1 at scale 2 with HALF_UP only rounds the value. For example, 3.456 gives
        // "3.46", 2.005 gives "2.01" and 2 gives "2.00".
        return b.divide(b1, 2, BigDecimal.ROUND_HALF_UP).toString();
    }

    @Override
    public String getDeviceName() {
        // A fixed identifier that the IPrintTask interface asks each implementation to report.
        return "fuliye";
    }


}
