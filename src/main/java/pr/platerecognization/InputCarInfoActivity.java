/*
 * Records a car entering a parking lot and prints an entry receipt. The user enters the plate on a
 * custom keyboard or gets it from CameraActivity, and supplies a car photo. On commit the photo is
 * compressed with Luban, Base64-encoded and sent with the plate through AppProvider.addInCarNum.
 * The returned entry id is put into a QR URL template, and the QR bitmap is built on a worker
 * thread and passed back through mHandler. The receipt layout is then filled, rendered to a bitmap
 * and printed, and the activity closes 1.5 s later. One loading dialog spans the whole chain, and
 * the failure paths that close it end the chain early.
 */
package pr.platerecognization;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import cn.briritor.pr.platerecognization.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kingja.mylibrary.base.BaseActivity;
import com.kingja.mylibrary.http.callback.OnJsonCallBack;
import com.kingja.mylibrary.permission.Acp;
import com.kingja.mylibrary.permission.AcpListener;
import com.kingja.mylibrary.permission.AcpOptions;
import com.kingja.mylibrary.util.Base64Util;
import com.kingja.mylibrary.util.BitmapUtil;
import com.kingja.mylibrary.util.DateUtil;
import com.kingja.mylibrary.util.StringUtil;
import com.kingja.mylibrary.util.Trace;
import com.kingja.mylibrary.widget.LicensePlateView;
import com.shouzhong.scanner.ScannerUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pr.platerecognization.model.QRCodeResponse;
import pr.platerecognization.model.SpaceResponse;
import pr.platerecognization.print.DefaultPrintTask;
import pr.platerecognization.util.CacheHelper;
import pr.platerecognization.util.IPrintTask;
import pr.platerecognization.util.KeyboardUtil;
import pr.platerecognization.util.PrintManager;
import pr.platerecognization.widget.AppCheckBox;
import pr.platerecognization.widget.LicenseEditText;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class InputCarInfoActivity extends BaseActivity implements LicensePlateView.InputListener {


    /**
     * Extra keys the caller puts in the start intent; they are read once in initViewAndData.
     */
    public static final String KEY_PARKING_ID = "parkingId";
    public static final String KEY_PARKING_NAME = "parkingName";
    public static final String KEY_PARKING_LOCATION = "parkingLocation";
    /**
     * Width limit passed to BitmapUtil.compressBitmap for the rendered receipt before printing;
     * being static, it is shared by all instances.
     */
    public static int mMaxWidth = 384;
    FrameLayout layoutReceipt;
    private LicenseEditText tvCarLicense;


    private final int REQUEST_LPR_CODE = 11;
    /**
     * LICESECODE results come from CameraActivity with a recognized plate and a photo path;
     * REQUEST_CAMERA results come from the system camera intent with a thumbnail bitmap.
     */
    private final int LICESECODE = 666;
    private final int REQUEST_CAMERA = 667;
    /**
     * Stays null when the start intent had no extras, and is sent as it is to addInCarNum.
     */
    private String mParkingId;
    TextView tvParkingName;
    TextView tvParkingLocation;
    TextView tvParkingTime;
    private TextView tvParkingPrice;
    private TextView tvParkingIndex;
    private TextView tvParkingInTime;
    TextView tvCarLicenseReceipt;
    private TextView tvParkingName1;

    private TextView tvPdaTitle;
    private TextView tvPdaText;
    TextView tvParkingPlace;
    TextView tvParkingPostion;
    private TextView tvParkingTime1;
    private TextView tvParkingCardType;
    private TextView tvParkingRealPay;
    TextView tvParkingDuration;
    TextView tvTollCollector;
    TextView tvTollCollectorPhone;
    protected Bitmap mQRCodeBitmap;
    /**
     * QR content built in initQRCode; doPrint receives it together with the QR bitmap.
     */
    protected String qrCodeStr = "";
    /**
     * Carries results from the QR worker thread back to the main thread, where views can be
     * touched and printing starts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 100 holds the finished QR bitmap; it must be stored before initPrintData,
            // because printContent hands it to doPrint.
            if (msg.what == 100) {
                mQRCodeBitmap = (Bitmap) msg.obj;
                initPrintData();
            } else if (msg.what == -99) {
                onDismissLoading();
                finish();
            }
        }
    };
    /**
     * Set from the addInCarNum reply before the QR request starts, so it is already present when
     * message 100 triggers initPrintData and doPrint.
     */
    SpaceResponse mSpaceResponse;
    private TextView tvSelectImg;
    TextView tvPro;
    private ImageView ivCar;
    /**
     * Local photo path, set only in onActivityResult; commit refuses to proceed while it is empty.
     */
    private String carPhotoPath;
    private AppCheckBox appCheckBox;
    /**
     * Created lazily on the first touch of tvCarLicense, which is why onTouchEvent and onKeyDown
     * check it for null.
     */
    private KeyboardUtil keyboardUtil;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down event that reaches the activity, because no child view consumed it, closes the
        // custom plate keyboard if it is open.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (keyboardUtil != null && keyboardUtil.isShow()) {
                keyboardUtil.hideKeyboard();
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void initViewAndData() {
        setTitle("添加车辆");
        // The print task is initialized here, before any receipt can reach doPrint in
        // printContent.
        PrintManager.getInstance().getPrintTask().initPrint(ParkingApplication.getContext());
        tvCarLicense = findViewById(R.id.tvCarLicense);
        tvParkingName = findViewById(R.id.tvParkingName);
        tvParkingLocation = findViewById(R.id.tvParkingLocation);
        tvParkingTime = findViewById(R.id.tvParkingTime);

        tvSelectImg = findViewById(R.id.tvSelectImg);
        tvPro = findViewById(R.id.tvPro);
        ivCar = findViewById(R.id.ivCar);

        tvSelectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan1();
            }
        });
        ivCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // Without extras, the parking fields stay blank and mParkingId stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mParkingId = bundle.getString(KEY_PARKING_ID);
            String parkingName = bundle.getString(KEY_PARKING_NAME);
            String parkingLocation = bundle.getString(KEY_PARKING_LOCATION);
            setText(tvParkingName, parkingName);
            setText(tvParkingLocation, parkingLocation);
            // The entry time shown is the moment the screen opened, not the moment of commit.
            setText(tvParkingTime, DateUtil.parseDateToStr(new Date(), "yyyy-MM-dd HH:mm:ss"));
        }

        appCheckBox = findViewById(R.id.appCheckBox);
        appCheckBox.setOnSelectedListener(new AppCheckBox.OnSelectedListener() {
            @Override
            public void onSelected(boolean selected) {
                tvPro.setVisibility(selected ? View.VISIBLE : View.GONE);
            }
        });

        findViewById(R.id.ivScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });
        findViewById(R.id.btnCommit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String carNum = tvCarLicense.getText().toString();
                // A plate is required only while the checkbox is unchecked; with it checked, an
                // empty plate passes and inputCar then sends just the prefix character.
                if (!appCheckBox.isChecked() && StringUtil.isEmpty(carNum)) {
                    showToast("请录入车牌");
                    return;
                }
                if (StringUtil.isEmpty(carPhotoPath)) {
                    showToast("请拍照或选择照片");
                    return;
                }
                // Checks only the first character against the CJK ideograph range U+4E00 to
                // U+9FA5; for example "A12345" is rejected, while an empty plate skips this check.
                if (!StringUtil.isEmpty(carNum) && !carNum.substring(0, 1).matches("[\u4E00-\u9FA5]")) {
                    showToast("车牌格式不正确");
                    return;
                }

                // Starts the asynchronous chain; the loading dialog it opens stays up until
                // printing finishes or a failure path closes it.
                compressCarPhoto(carPhotoPath);


            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvCarLicense.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first touch creates the keyboard and suppresses the system soft input for
                // this field; returning false lets the field still handle the touch itself.
                if (keyboardUtil == null) {
                    keyboardUtil = new KeyboardUtil(InputCarInfoActivity.this, tvCarLicense);
                    keyboardUtil.hideSoftInputMethod();
                    keyboardUtil.showKeyboard();
                } else {
                    keyboardUtil.showKeyboard();
                }
                return false;
            }
        });
        // The watcher only logs and neither changes nor validates the text.
        tvCarLicense.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Trace.d("edtText", "beforeTextChanged ------");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Trace.d("edtText", "onTextChanged ------");

            }

            @Override
            public void afterTextChanged(Editable s) {
                Trace.d("edtText", "after ------");
            }
        });


        // Receipt views are bound now so initPrintData can fill them later without further
        // lookups.
        initPrintUI();
    }

    /**
     * 小票打印视图
     */
    private void initPrintUI() {
        layoutReceipt = findViewById(R.id.layoutReceipt);
        tvPdaTitle = findViewById(R.id.tvPdaTitle);
        tvPdaText = findViewById(R.id.tvPdaText);
        tvCarLicenseReceipt = findViewById(R.id.tvCarLicenseReceipt);
        tvParkingPlace = findViewById(R.id.tvParkingPlace);
        tvParkingCardType = findViewById(R.id.tvParkingCardType);
        tvParkingPostion = findViewById(R.id.tvParkingPostion);
        tvParkingDuration = findViewById(R.id.tvParkingDuration);
        tvTollCollector = findViewById(R.id.tvTollCollector);
        tvTollCollectorPhone = findViewById(R.id.tvTollCollectorPhone);
    }


    private void compressCarPhoto(String carPhotoPath) {
        // Success leaves this dialog open for inputCar, and each failure branch below closes it.
        showLoadingDialog();
        try {
            File imgFile = new File(carPhotoPath);
            // Writes the result into the app cache dir; the filter keeps empty paths and GIFs out
            // of compression, and ignoreBy sets the size, in KB, below which a file is not
            // compressed.
            Luban.with(this)
                    .load(imgFile)
                    .ignoreBy(8)
                    .setTargetDir(getCacheDir().getPath())
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                        }
                    })
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @RequiresApi(api = Build.VERSION_CODES.O)
                        @Override
                        public void onSuccess(File compressedFile) {
                            // A missing output file is treated as a failed upload, so the dialog
                            // is closed and nothing is sent.
                            if (!compressedFile.exists()) {
                                onDismissLoading();
                                showToast("上传信息失败");
                                return;
                            }
                            // The encoded string, not the file, is what inputCar sends, which is
                            // why the file can be deleted right after.
                            String carPhotoStr = Base64Util.bitmapToBase64WithHeader(compressedFile.getPath());

                            // Deletes only the compressed copy once it is encoded; the file at
                            // carPhotoPath, which comes back as it is when small or a GIF, is kept.
                            if (compressedFile.exists() && !compressedFile.getPath().equals(carPhotoPath)) {
                                compressedFile.delete();
                            }
                            inputCar(carPhotoStr);

                        }

                        @Override
                        public void onError(Throwable e) {
                            onDismissLoading();
                            showToast("上传信息失败");
                        }
                    }).launch();
        } catch (Exception e) {
            // Exceptions while building the Luban request are only logged.
            e.printStackTrace();
        }
    }

    private void inputCar(String img) {

        String carNum = tvCarLicense.getText().toString();
        // With the checkbox checked the plate gets the prefix 临; for example "B1234" is sent as
        // "临B1234".
        String lpnCode = appCheckBox.isChecked() ? "临" + carNum : carNum;

        AppProvider.addInCarNum(this, mParkingId, lpnCode, img, new OnJsonCallBack<SpaceResponse>() {
            @Override
            public void onResult(SpaceResponse spaceResponse) {
                // A null reply only closes the dialog, with no toast.
                if (spaceResponse != null) {
                    // Stored before initQRCode, because the receipt and doPrint read it after the
                    // QR bitmap arrives.
                    mSpaceResponse = spaceResponse;
                    initQRCode(spaceResponse.getId());
                } else {
                    onDismissLoading();
                }
            }

            @Override
            public void onError(String errorMsg) {
                onDismissLoading();
                showToast(errorMsg);
            }

            @Override
            public void onFailed(String msg) {
                onDismissLoading();
                showToast(msg);
            }
        });

    }

    private void initQRCode(String id) {
        // Fetches the QR URL template; the id passed in is the entry id from the addInCarNum
        // reply.
        AppProvider.loadQRcodePath(this, new OnJsonCallBack<QRCodeResponse>() {
            @Override
            public void onResult(QRCodeResponse qrCodeResponse) {
                if (qrCodeResponse == null) {
                    onDismissLoading();
                    showToast("获取信息失败");
                } else {
                    // Every "INID" in the template is replaced by the entry id; for example a
                    // template ending "in=INID" with id "42" gives "in=42".
                    qrCodeStr = qrCodeResponse.getEwmUrl().replace("INID", id);
                    createCode(qrCodeStr);
                }
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                onDismissLoading();
                showToast(errorMsg);
            }

            @Override
            public void onFailed(String msg) {
                super.onFailed(msg);
                onDismissLoading();
                showToast(msg);
            }
        });
    }

    private void createCode(final String content) {
        // Encoding runs off the main thread, and the bitmap is posted to mHandler as message 100
        // so that the views are filled on the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Bitmap code = ScannerUtils.createQRCode(content, 260, null);
                    Message msg = Message.obtain();
                    msg.what = 100;
                    msg.obj = code;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    onDismissLoading();
                }
            }
        }.start();
    }

    private void initPrintData() {
        // Runs on the main thread from message 100 and needs CacheHelper's system config and user
        // to be loaded and mSpaceResponse to be set.
        setText(tvPdaTitle, CacheHelper.getInstance().getSystemConfigResponse().getPdaTitle());
        setText(tvPdaText, CacheHelper.getInstance().getSystemConfigResponse().getPdaText());
        setText(tvCarLicenseReceipt, mSpaceResponse.getCarNum());
        setText(tvParkingPlace, mSpaceResponse.getParkName());
        setText(tvParkingPostion, mSpaceResponse.getSideNumber());
        setText(tvParkingDuration, mSpaceResponse.getInTime());
        setText(tvParkingCardType, mSpaceResponse.getCardType());
        setText(tvTollCollector, CacheHelper.getInstance().getUserResponse().getNickName());
        setText(tvTollCollectorPhone, CacheHelper.getInstance().getUserResponse().getPhonenumber());
        layoutReceipt.invalidate();

        // Draws the filled receipt layout into a bitmap, which the next step scales down to
        // mMaxWidth for the printer.
        Bitmap bitmap = BitmapUtil.drawMeasureView(layoutReceipt);

        bitmap = BitmapUtil.compressBitmap(bitmap, mMaxWidth);

        printContent(bitmap);
    }

    protected void printContent(Bitmap contentBitmap) {
        IPrintTask task = PrintManager.getInstance().getPrintTask();
        // Only DefaultPrintTask receives the rendered receipt bitmap; any other task gets just the
        // QR string, the QR bitmap and the entry data.
        if (task instanceof DefaultPrintTask) {
            ((DefaultPrintTask) task).setPrintContentBitmap(contentBitmap);
        }
        task.doPrint(qrCodeStr, mQRCodeBitmap, mSpaceResponse);
        // Message -99 arrives 1500 ms after doPrint returns and closes the dialog and the
        // activity.
        mHandler.sendEmptyMessageDelayed(-99, 1500);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from CameraActivity: the extras carry the recognized plate under "number" and the
        // photo path under "path".
        if (resultCode == RESULT_OK && requestCode == LICESECODE) {
            if (null != data) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                String result = bundle.getString("number");
                result = result.toString();
                String path = data.getStringExtra("path");

                // The photo is kept even when recognition returns nothing, so the user can type
                // the plate and still commit.
                if (StringUtil.isEmpty(result)) {
                    showToast("识别失败");
                } else {
                    setText(tvCarLicense, result);
                }

                carPhotoPath = path;
                Glide.with(this).load(carPhotoPath)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(ivCar);
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // System camera result: with no output URI, ACTION_IMAGE_CAPTURE returns only a
            // thumbnail in the "data" extra, which is saved to a file so that commit works from a
            // path in either case.
            if (null != data) {

                Bundle bundle = data.getExtras();
                Bitmap bitmap = (Bitmap) bundle.get("data");
                // Written out in full because the imported BitmapUtil is the library class; this
                // app utility saves the bitmap and returns the file path.
                carPhotoPath = pr.platerecognization.util.BitmapUtil.savePicture(bitmap);

                Glide.with(this).load(carPhotoPath)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(ivCar);

            }
        }
    }


    /**
     * Photo button: once the permissions are granted, it opens the system camera whatever the
     * checkbox state.
     */
    private void startScan1() {
        Acp.getInstance(this).request(new AcpOptions.Builder()
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA)
                .build(), new AcpListener() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUEST_CAMERA);
            }

            @Override
            public void onDenied(List<String> permissions) {
                showToast("权限拒绝");
            }
        });
    }

    private void startScan() {
        Acp.getInstance(this).request(new AcpOptions.Builder()
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA)
                .build(), new AcpListener() {
            @Override
            public void onGranted() {
                // With the checkbox checked only a photo is taken and no plate is recognized;
                // otherwise CameraActivity opens only when ParkingApplication.isSunMi is true, and
                // on other devices nothing happens.
                if (appCheckBox.isChecked()) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, REQUEST_CAMERA);
                } else {
                    if (ParkingApplication.isSunMi) {
                        Intent intent = new Intent(InputCarInfoActivity.this, CameraActivity.class);
                        intent.putExtra("camera", true);
                        startActivityForResult(intent, LICESECODE);
                    }
                }
            }

            @Override
            public void onDenied(List<String> permissions) {
                showToast("权限拒绝");
            }
        });
    }

    /**
     * Creates an empty JPEG with a unique, timestamp-prefixed name in the app's external Pictures
     * dir, and returns null if creating it throws IOException.
     */
    private File createImageFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File result = null;
        try {
            result = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public void deleteContent() {

    }

    @Override
    public void inputComplete(String carNumber) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the custom keyboard and consumes the key; only when the keyboard is
        // hidden does back reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyboardUtil != null && keyboardUtil.isShow()) {
                keyboardUtil.hideKeyboard();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_input_carinfo;
    }

}
