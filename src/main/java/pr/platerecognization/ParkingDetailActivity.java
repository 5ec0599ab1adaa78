/*
 * Shows one parking record, chosen by the "id" extra, and lets the collector who registered it end
 * the stay, end it with cash, print a receipt or open the car's arrears. loadParkingDetail sends
 * spaceId to the server, fills the labels and keeps the response in mSpaceResponse, which doPrint
 * and printCashContent later read. Each load also requests a QR template whose filled URL is kept
 * in qrCodeStr, while the QR bitmap is built on a worker thread and handed to mHandler into
 * mQRCodeBitmap. The print task from PrintManager is initialised during setup and released in
 * onDestroy.
 */
package pr.platerecognization;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.briritor.pr.platerecognization.R;

import com.bumptech.glide.Glide;
import com.kingja.mylibrary.base.BaseActivity;
import com.kingja.mylibrary.http.callback.OnJsonCallBack;
import com.kingja.mylibrary.util.BitmapUtil;
import com.kingja.mylibrary.util.DateUtil;
import com.kingja.mylibrary.util.StringUtil;
import com.shouzhong.scanner.ScannerUtils;

import java.math.BigDecimal;
import java.util.Date;

import pr.platerecognization.model.QRCodeResponse;
import pr.platerecognization.model.SpaceResponse;
import pr.platerecognization.model.UserResponse;
import pr.platerecognization.print.DefaultPrintTask;
import pr.platerecognization.util.CacheHelper;
import pr.platerecognization.util.IPrintTask;
import pr.platerecognization.util.PrintManager;

public class ParkingDetailActivity extends BaseActivity {
    private TextView tvCarLicense;
    private TextView tvParkingName;
    private TextView tvParkingIndex;
    private TextView tvParkingTime;
    private TextView tvParkingType;
    private TextView tvParkingInTime;
    private TextView tvParkingPrice;
    private TextView tvParkingRealPay;
    /**
     * Record id taken from the "id" extra in getBundleExtras; sent both to loadSpaceDetail and to
     * doLeave.
     */
    String spaceId;
    private TextView tvCarLicenseReceipt;
    private TextView tvParkingPlace;
    private TextView tvParkingCardType;
    private TextView tvParkingPostion;
    private TextView tvParkingDuration;
    private TextView tvTollCollector;
    private TextView tvTollCollectorPhone;
    private LinearLayout layoutPicture;
    private ImageView ivParkingPicture;
    private TextView tvLeave;
    private LinearLayout layoutOperation;
    /**
     * Name of the cached logged-in user, compared with the record's createBy to show the leave,
     * cash-leave and arrears views; stays null when no user is cached.
     */
    private String userName;
    private TextView tvLeaveCash;
    /**
     * Car number of the loaded record, passed to ArrearsActivity as "carNum".
     */
    private String carNum;
    private TextView tvOWE;
    /**
     * A RESULT_OK coming back under this code reloads the detail so the arrears view reflects any
     * payment.
     */
    private final int REQUEST_OWE = 19;
    /**
     * Full entry-picture URL built in loadParkingDetail and passed to ImagePreviewActivity; null
     * until a detail has loaded.
     */
    private String path;
    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_parking_detail;
    }

    @Override
    protected void initViewAndData() {
        setTitle("停车详情");

        tvCarLicense = (TextView) findViewById(R.id.tvCarLicense);// 车牌号
        tvParkingName = (TextView) findViewById(R.id.tvParkingName);//车场名称
        tvParkingIndex = (TextView) findViewById(R.id.tvParkingIndex);//泊车位置
        tvParkingInTime = (TextView) findViewById(R.id.tvParkingInTime);//登记时间
        tvParkingTime = (TextView) findViewById(R.id.tvParkingTime);//停车时长
        tvParkingType = (TextView) findViewById(R.id.tvParkingType);//停车类型
        tvParkingPrice = (TextView) findViewById(R.id.tvParkingPrice);//应付金额
        tvParkingRealPay = (TextView) findViewById(R.id.tvParkingRealPay);//实际支付(未支付)
        tvOWE = (TextView) findViewById(R.id.tvOWE);//历史欠款

        // These receipt views sit in the print section's layout and get text only in doPrint, just
        // before being rendered to a bitmap.
        layoutReceipt = (FrameLayout) findViewById(R.id.layoutReceipt);
        tvPdaTitle = (TextView) findViewById(R.id.tvPdaTitle);
        tvPdaText = (TextView) findViewById(R.id.tvPdaText);

        layoutPicture = (LinearLayout) findViewById(R.id.layoutPicture);//入场图片
        ivParkingPicture = (ImageView) findViewById(R.id.ivParkingPicture);

        tvCarLicenseReceipt = (TextView) findViewById(R.id.tvCarLicenseReceipt);
        tvParkingPlace = (TextView) findViewById(R.id.tvParkingPlace);
        tvParkingCardType = (TextView) findViewById(R.id.tvParkingCardType);
        tvParkingPostion = (TextView) findViewById(R.id.tvParkingPostion);
        tvParkingDuration = (TextView) findViewById(R.id.tvParkingDuration);

        tvTollCollector = (TextView) findViewById(R.id.tvTollCollector);//收费人员
        tvTollCollectorPhone = (TextView) findViewById(R.id.tvTollCollectorPhone);//收费人员电话

        layoutOperation = (LinearLayout) findViewById(R.id.layoutOperation);

        UserResponse userResponse = CacheHelper.getInstance().getUserResponse();
        if (userResponse != null) {
            userName = userResponse.getUserName();
        }
        tvLeave = (TextView) findViewById(R.id.tvLeave);
        tvLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaveDialog(false);
            }
        });
        findViewById(R.id.tvPrint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPrint();
            }
        });

        tvLeaveCash = (TextView) findViewById(R.id.tvLeaveCash);
        tvLeaveCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaveDialog(true);
            }
        });

        tvOWE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("carNum", carNum);
                // Started for a result so that onActivityResult can reload the detail when the
                // arrears screen reports success.
                jumpToForResult(ArrearsActivity.class,REQUEST_OWE,bundle);
            }
        });

        ivParkingPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ParkingDetailActivity.this, ImagePreviewActivity.class);
                intent.putExtra("path", path);
                startActivity(intent);
            }
        });
        // The printer is prepared before the first load so that printing is possible as soon as
        // mSpaceResponse arrives.
        initPrinter();
        loadParkingDetail();
    }

    /**
     * Fetches a URL template and replaces every "INID" in it with the record id, so a template
     * ending in "?id=INID" with id "42" becomes "?id=42"; that string becomes qrCodeStr and is
     * drawn as a QR code.
     */
    private void initQRCode(String id) {
        AppProvider.loadQRcodePath(this, new OnJsonCallBack<QRCodeResponse>() {
            @Override
            public void onResult(QRCodeResponse responses) {
                if (responses == null) {
                    showToast("获取信息失败");
                } else {
                    qrCodeStr = responses.getEwmUrl().replace("INID", id);
                    createCode(qrCodeStr);
                }
            }

            @Override
            public void onError(String e) {
                super.onError(e);
                showToast(e);
            }

            @Override
            public void onFailed(String failed) {
                super.onFailed(failed);
                showToast(failed);
            }
        });
    }

    /**
     * 生成二维码
     */
    private void createCode(final String codeString) {
        // QR drawing runs off the main thread with 260 as the size argument; the bitmap goes to
        // mHandler under what 100, and on an exception only the stack trace is printed, leaving
        // mQRCodeBitmap unchanged.
        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    Bitmap bitmap = ScannerUtils.createQRCode(codeString, 260, null);

                    Message message = Message.obtain();
                    message.what = 100;
                    message.obj = bitmap;
                    mHandler.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * Null and "" until the QR request and drawing finish; printContent passes whatever values
     * they hold at that moment.
     */
    protected Bitmap mQRCodeBitmap;
    protected String qrCodeStr = "";

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and the worker thread never writes mQRCodeBitmap itself.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if (msg.what == 100) {
                mQRCodeBitmap = (Bitmap) msg.obj;
            }
        }
    };

    /**
     * isCash picks the leave mode passed on to doLeave; "取消" only dismisses the dialog.
     */
    private void showLeaveDialog(boolean isCash) {
        new AlertDialog.Builder(this)
                .setMessage("确认离场？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doLeave(isCash);
                    }
                })
                .create()
                .show();
    }

    protected void initPrinter() {
        IPrintTask printTask = PrintManager.getInstance().getPrintTask();
        printTask.initPrint(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the arrears screen reports success; a cancelled return changes
        // nothing.
        if (requestCode == REQUEST_OWE && resultCode == RESULT_OK) {
            loadParkingDetail();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the print task that initPrinter initialised, after the activity's own teardown.
        PrintManager.getInstance().getPrintTask().releasePrint();
    }

    /**
     * 离场
     */
    private void doLeave(final boolean isCash) {
        // On success a cash leave prints the cash slip and keeps the screen open, while a normal
        // leave closes it; errors and failures only show a toast.
        AppProvider.doLeave(this, spaceId, isCash, new OnJsonCallBack() {
            @Override
            public void onResult(Object responses) {
                if (isCash) {
                    printCashContent();
                } else {
                    finish();
                }
            }

            @Override
            public void onError(String e) {
                super.onError(e);
                showToast(e);
            }

            @Override
            public void onFailed(String failed) {
                super.onFailed(failed);
                showToast(failed);
            }
        });
    }

    /**
     * Writes the formatted amount and the current time as "yyyy-MM-dd HH:mm:ss" into the last
     * loaded response before printing it, so a money of 12.5 prints shouldPay1 as "12.50元".
     */
    private void printCashContent() {
        IPrintTask printTask = PrintManager.getInstance().getPrintTask();

        mSpaceResponse.setShouldPay1(priceToStr(mSpaceResponse.getMoney()) + "元");
        mSpaceResponse.setPayTime(DateUtil.parseDateToStr(new Date(), "yyyy-MM-dd HH:mm:ss"));
        printTask.doPrintCashLeave(mSpaceResponse);
    }

    /**
     * 加载泊车详情
     */
    private void loadParkingDetail() {
        AppProvider.loadSpaceDetail(this, spaceId, new OnJsonCallBack<SpaceResponse>() {
            @Override
            public void onResult(SpaceResponse spaceResponse) {
                try {
                    // Assigned before the null check, so a null response clears the record and
                    // doPrint then prints nothing.
                    mSpaceResponse = spaceResponse;
                    if (spaceResponse != null) {
                        layoutOperation.setVisibility(View.VISIBLE);
                        // The QR code is requested on every load, including the reload after the
                        // arrears screen.
                        initQRCode(spaceResponse.getId());
                        setText(tvCarLicense, spaceResponse.getCarNum());
                        setText(tvParkingName, "车场名称：" + spaceResponse.getParkName());
                        setText(tvParkingIndex, "泊车位置：" + spaceResponse.getSideNumber());
                        setText(tvParkingType, "停车类型：" + spaceResponse.getCardType());
                        setText(tvParkingInTime, "登记时间：" + spaceResponse.getInTime());
                        setText(tvParkingTime, "停车时长：" + spaceResponse.getStopTime());
                        setText(tvParkingPrice, "应付金额：" + priceToStr(spaceResponse.getMoney()) + "元");//应付金额
                        setText(tvParkingRealPay, "实际支付/未支付：" + priceToStr(spaceResponse.getMoney()) + "元");
                        // Both leave buttons show only when the cached user name equals the
                        // record's createBy.
                        tvLeave.setVisibility(TextUtils.equals(userName, spaceResponse.getCreateBy()) ? View.VISIBLE : View.GONE);
                        tvLeaveCash.setVisibility(TextUtils.equals(userName, spaceResponse.getCreateBy()) ? View.VISIBLE : View.GONE);
                        carNum = spaceResponse.getCarNum();
                        layoutPicture.setVisibility(TextUtils.isEmpty(spaceResponse.getInPicture()) ? View.GONE : View.VISIBLE);
                        // The URL is the server address, then "/" and the server point when that
                        // is not empty, then inPicture appended as is: address A, point P and
                        // picture "/x.jpg" give "A/P/x.jpg".
                        path = CacheHelper.getInstance().getServerAddress();
                        if (!StringUtil.isEmpty(CacheHelper.getInstance().getServerPoint())) {
                            path += "/" + CacheHelper.getInstance().getServerPoint();
                        }
                        path += spaceResponse.getInPicture();
                        // Glide refuses loads for a destroyed activity, so a response arriving
                        // after the screen closed skips the image.
                        if (!isDestroyed()) {
                            Glide.with(ParkingDetailActivity.this).load(path).into(ivParkingPicture);
                        }

                        // The arrears button needs the same owner match plus a historyFee above
                        // zero; "0" or an empty value hides it, and a non-numeric value throws, so
                        // the catch below ends the update with tvOWE as it was.
                        if (TextUtils.equals(userName, spaceResponse.getCreateBy()) && !TextUtils.isEmpty(spaceResponse.getHistoryFee())
                                && Double.parseDouble(spaceResponse.getHistoryFee()) > 0) {
                            tvOWE.setVisibility(View.VISIBLE);
                        } else {
                            tvOWE.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailed(String failed) {
                super.onFailed(failed);
                showToast(failed);
            }

            @Override
            public void onError(String e) {
                super.onError(e);
                showToast(e);
            }
        });
    }

    /**
     * Formats money with exactly two decimals, from the double's shortest decimal form and with
     * halves rounded up: 5 gives "5.00", 2.345 gives "2.35" and 0.125 gives "0.13".
     */
    public String priceToStr(double money) {
        BigDecimal bigDecimal1 = BigDecimal.valueOf(money);
        BigDecimal bigDecimal2 = new BigDecimal(1.00);
        return bigDecimal1.divide(bigDecimal2
                , 2, BigDecimal.ROUND_HALF_UP).toString();
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        // Read here so loadParkingDetail, doLeave and the QR id all refer to this record.
        spaceId = extras.getString("id");
    }

    //==================打印=============================
    FrameLayout layoutReceipt;
    private TextView tvPdaTitle;
    private TextView tvPdaText;
    protected SpaceResponse mSpaceResponse;
    /**
     * Width passed to compressBitmap for the rendered receipt; static, so it is shared by all
     * instances.
     */
    public static int mMaxWidth = 384;

    /**
     * Copies the loaded record, the configured header texts and the collector's name and phone
     * into the receipt layout, renders it to a bitmap, scales it to mMaxWidth and prints it;
     * nothing happens before a detail has loaded.
     */
    private void doPrint() {
        if (mSpaceResponse == null)
            return;
        setText(tvPdaTitle, CacheHelper.getInstance().getSystemConfigResponse().getPdaTitle());
        setText(tvPdaText, CacheHelper.getInstance().getSystemConfigResponse().getPdaText());

        setText(tvCarLicenseReceipt, mSpaceResponse.getCarNum());
        setText(tvParkingPlace, mSpaceResponse.getParkName());
        setText(tvParkingPostion, mSpaceResponse.getSideNumber());
        setText(tvParkingDuration, mSpaceResponse.getInTime());
        setText(tvParkingCardType, mSpaceResponse.getCardType());

        setText(tvTollCollector, CacheHelper.getInstance().getUserResponse().getNickName());//收费人员
        setText(tvTollCollectorPhone, CacheHelper.getInstance().getUserResponse().getPhonenumber());//收费人员电话
        // Invalidated after the text changes so the render that follows draws the new values.
        layoutReceipt.invalidate();
        Bitmap contentBitmap = BitmapUtil.drawMeasureView(layoutReceipt);
        contentBitmap = BitmapUtil.compressBitmap(contentBitmap, mMaxWidth);
        printContent(contentBitmap);
    }

    protected void printContent(Bitmap contentBitmap) {
        IPrintTask printTask = PrintManager.getInstance().getPrintTask();
        // Only a DefaultPrintTask receives the rendered receipt bitmap; any other task gets just
        // the QR string, QR bitmap and record.
        if (printTask instanceof DefaultPrintTask) {
            ((DefaultPrintTask) printTask).setPrintContentBitmap(contentBitmap);
        }

        printTask.doPrint(qrCodeStr, mQRCodeBitmap, mSpaceResponse);
    }
}
