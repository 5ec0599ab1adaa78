/*
 * Takes a camera picture of a licence plate, reads the plate in native code and returns it to the
 * caller as a PlateInfo result. initViewAndData binds the views, registers for surface callbacks
 * and loads the recognizer models, and surfaceCreated opens the camera and starts the preview. A
 * tap on the capture button starts autofocus and a one-second tick timer. Whichever comes first, a
 * successful focus or the timeout tick, stops the timer and takes the picture. onPictureTaken
 * rotates and saves the image, which is then decoded, scaled down and recognised on a worker
 * thread whose result reaches the handler that sets RESULT_OK and finishes.
 */
package pr.platerecognization;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.briritor.pr.platerecognization.R;

import com.kingja.mylibrary.base.BaseActivity;
import com.kingja.mylibrary.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

import pr.platerecognization.util.FooSysUtil;

/**
 * 获取车牌信息
 */
public class ScanLicenseActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback, Camera.PictureCallback, Camera.AutoFocusCallback {
    private SurfaceView mVideoView = null;
    private SurfaceHolder mHolder = null;
    private Camera mCamera = null;
    private ImageView mBtnCapture = null;

    /**
     * A non-null timer means a scan is waiting for focus. stopTimer nulls it, and the handler uses
     * that to drop late ticks.
     */
    private Timer mTimer = null;
    private Handler mMsgHandler = null;
    /**
     * Counts ticks since startTimer reset it. Ticks come at 0 ms and then every 1000 ms, so with
     * Timeout 2 the timeout fires on the second tick, about one second after the tap.
     */
    private int mCounter = 0;
    private static final int Timeout = 2;
    private TextView tv = null;
    private ProgressBar btn_wait = null;

    /**
     * Message codes the handler tells apart: timer ticks and the finished recognition.
     */
    private final int Msg_Tick = 123;
    private final int Msg_Recognized_Finished = 137;
    /**
     * Divisor passed to SimpleRecog. A 960x1280 upright picture is recognised at 320x426, because
     * integer division drops the remainder.
     */
    private final int RECOD_SIZE = 3;

    //采集图片尺寸，全局可调
    public static int Desired_Picture_Width = 1280;
    public static int Desired_Picture_Height = 960;
    //预览尺寸，全局可调
    public static int Desired_Preview_Width = 1280;
    public static int Desired_Preview_Height = 720;
    //车牌库句柄
    public static long handle = 0;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_scan_license;
    }

    @Override
    protected void initViewAndData() {
        // The text view, progress bar and capture button are looked up only if present. Every
        // later use checks them for null.
        if (findViewById(R.id.textView1) != null) {
            tv = (TextView) findViewById(R.id.textView1);
        }
        if (findViewById(R.id.btn_wait) != null) {
            btn_wait = (ProgressBar) findViewById(R.id.btn_wait);
        }
        if (findViewById(R.id.btn_capture) != null) {
            mBtnCapture = (ImageView) findViewById(R.id.btn_capture);
            mBtnCapture.setOnClickListener(this);
        }
        mVideoView = (SurfaceView) findViewById(R.id.preview_view);
        mHolder = mVideoView.getHolder();
        mHolder.addCallback(this);
        // One handler serves both the Timer thread's ticks and the recognition thread's result. It
        // runs them on the looper of the thread that creates it.
        mMsgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A tick queued before the timer stopped is dropped, so focus and timeout never
                // both take a picture.
                if (msg.what == Msg_Tick && mTimer != null) {
                    mCounter++;
                    if (mCounter >= Timeout) {
                        timerTimeout();
                    }
                }
                if (msg.what == Msg_Recognized_Finished) {
                    // The PlateInfo goes back as the parcelable extra "result", and the activity
                    // closes at once.
                    PlateInfo pi = (PlateInfo) msg.obj;
                    Bundle bd = new Bundle();
                    bd.putParcelable("result",pi);
                    Intent intent = new Intent();
                    intent.putExtras(bd);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        };
        // Runs synchronously, so the model files are copied and the recognizer is built before any
        // capture can use handle.
        initRecognizer();
    }

    /**
     * 扫描超时处理函数
     */
    protected void timerTimeout() {
        // Cancels the pending focus and shoots anyway, so a scan that never focuses still gets a
        // picture.
        stopTimer();
        if (null != mCamera) {
            mCamera.cancelAutoFocus();
            mCamera.takePicture(null, null, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Releases any open camera, opens the default one, and fits the desired sizes to the supported
     * lists before applying them with JPEG output. The preview is bound to mHolder, so the surface
     * must already exist.
     */
    private void openCamera() {
        try {
            closeCamera();
            mCamera = Camera.open();
            mCamera.cancelAutoFocus();
            Camera.Parameters camParams = mCamera.getParameters();
            getSupportedPreviewSize(camParams);
            getSupportedPictureSize(camParams);
            camParams.setPictureFormat(ImageFormat.JPEG);
            camParams.setPreviewSize(Desired_Preview_Width, Desired_Preview_Height);
            camParams.setPictureSize(Desired_Picture_Width, Desired_Picture_Height);

            // On API 8 and later only the preview display is turned 90 degrees.
            // setDisplayOrientation does not rotate the captured JPEG, which is why onPictureTaken
            // rotates it.
            if (Build.VERSION.SDK_INT >= 8
                    ) {
                mCamera.setDisplayOrientation(90);
            } else {
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    camParams.set("orientation", "portrait");
                    camParams.set("rotation", 90);
                } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    camParams.set("orientation", "landscape");
                    camParams.set("rotation", 90);
                }
            }
            mCamera.setParameters(camParams);
            mCamera.setPreviewDisplay(mHolder);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the supported preview sizes by width, then height, both descending, and keeps the
     * tallest size whose width equals the desired width. For {1920x1080, 1280x960, 1280x720,
     * 640x480}, width 1280 first matches 1280x960, so the height becomes 960, not 720. If no width
     * matches, the middle entry (index size/2, here the third) replaces both values.
     */
    private void getSupportedPreviewSize(Camera.Parameters camParams) {
        boolean Selected = false;
        List<Camera.Size> sizes = camParams.getSupportedPreviewSizes();
        // Sort the list in descending order
        Collections.sort(sizes, new Comparator<Camera.Size>() {

            public int compare(final Camera.Size a, final Camera.Size b) {
                if (b.width > a.width)
                    return 1;
                else if (b.width == a.width) {
                    if (b.height > a.height)
                        return 1;
                    else if (b.height == a.height)
                        return 0;
                }
                return -1;
            }

        });

        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            if (size.width == Desired_Preview_Width && !Selected) {
                Desired_Preview_Height = size.height;
                Selected = true;
            }
        }
        if (!Selected) {
            Camera.Size size = sizes.get(sizes.size() / 2);
            Desired_Preview_Width = size.width;
            Desired_Preview_Height = size.height;
        }
    }

    /**
     * Uses the same rule as getSupportedPreviewSize, applied to picture sizes: the tallest
     * supported size at the desired width, else the middle of the descending list.
     */
    private void getSupportedPictureSize(Camera.Parameters camParams) {
        boolean Selected = false;
        List<Camera.Size> sizes = camParams.getSupportedPictureSizes();
        // Sort the list in descending order
        Collections.sort(sizes, new Comparator<Camera.Size>() {

            public int compare(final Camera.Size a, final Camera.Size b) {
                if (b.width > a.width)
                    return 1;
                else if (b.width == a.width) {
                    if (b.height > a.height)
                        return 1;
                    else if (b.height == a.height)
                        return 0;
                }
                return -1;
            }

        });
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            sb.append("(");
            sb.append(size.width);
            sb.append(",");
            sb.append(size.height);
            sb.append(") ");
            if (size.width == Desired_Picture_Width && !Selected) {
                Desired_Picture_Height = size.height;
                Selected = true;
            }
        }
        if (!Selected) {
            Camera.Size size = sizes.get(sizes.size() / 2);
            Desired_Picture_Width = size.width;
            Desired_Picture_Height = size.height;
        }
    }

    /**
     * Does nothing when no camera is open. If any step throws, the error is printed and mCamera
     * keeps its old reference.
     */
    private void closeCamera() {
        if (null == mCamera) {
            return;
        }
        try {
            mCamera.reconnect();
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects openCamera to have left an open camera. Any running preview is stopped before a new
     * one starts.
     */
    private void startPreview() {
        mCamera.stopPreview();
        mCamera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        // Releasing here lets surfaceCreated open the camera again when the surface returns.
        closeCamera();
    }

    /**
     * Cancels pending ticks and nulls mTimer, which marks that no scan is waiting.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * Resets the counter and sends the first tick immediately (delay 0), then one every second.
     */
    private void startTimer() {
        mTimer = new Timer();
        mCounter = 0;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                ScanLicenseActivity.this.mMsgHandler.sendEmptyMessage(Msg_Tick);
            }
        };
        mTimer.scheduleAtFixedRate(task, 0, 1000);
    }

    @Override
    public void onAutoFocus(boolean success, Camera arg1) {
        // Only a successful focus shoots here. A failed focus leaves the timer running, so
        // timerTimeout takes the picture instead.
        if (success) {
            stopTimer();
            arg1.cancelAutoFocus();
            arg1.takePicture(null, null, this);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the camera directly, stopping the preview first, and stops the timer so no tick
        // reaches the handler afterwards.
        stopTimer();
        if (null != mCamera) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera is opened here because setPreviewDisplay needs the surface. It is released
        // when the surface goes, and opened again when it comes back.
        openCamera();
        startPreview();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_capture) {
            TakePhoto();
        }
    }

    /**
     * 拍照
     */
    protected void TakePhoto() {
        // Nothing happens without an open camera. The capture button is hidden and never shown
        // again here, so one activity runs at most one scan.
        if (null != mCamera) {
            mCamera.autoFocus(this);
            if (mBtnCapture != null) {
                mBtnCapture.setVisibility(View.INVISIBLE);
            }
            if (btn_wait != null) {
                btn_wait.setVisibility(View.VISIBLE);
            }
            StartScaning("采集车牌信息，请持稳设备...");
            startTimer();
        }
    }

    /**
     * 更改提示信息
     *
     * @param msg
     */
    protected void StartScaning(String msg) {
        if (tv != null) {
            tv.setText(msg);
        }
    }

    /**
     * Copies an asset path recursively to newPath. A non-empty list means a directory, whose
     * children are copied one by one, and an empty list means a file, copied with a 1 KB buffer.
     * Existing files are overwritten. Any exception is printed and stops only the entry being
     * copied.
     */
    public void copyFilesFromAssets(Context context, String oldPath, String newPath) {
        try {
            String[] fileNames = context.getAssets().list(oldPath);
            if (fileNames.length > 0) {
                // directory
                File file = new File(newPath);
                // A failed mkdir is only logged, for example when the folder already exists, and
                // the files are still copied into it.
                if (!file.mkdir())
                    Log.d("mkdir", "can't make folder");

                for (String fileName : fileNames) {
                    // recursive copy
                    copyFilesFromAssets(context, oldPath + "/" + fileName,
                            newPath + "/" + fileName);
                }
            } else {
                // file
                InputStream is = context.getAssets().open(oldPath);
                FileOutputStream fos = new FileOutputStream(new File(newPath));
                byte[] buffer = new byte[1024];
                int byteCount;
                while ((byteCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                }
                fos.flush();
                is.close();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化车牌库
     */
    public void initRecognizer() {
        // Copies the "pr" assets to the external storage folder "pr" on every entry, then passes
        // the nine model file paths to the native initializer.
        String path = Environment.getExternalStorageDirectory() + File.separator + "pr";
        copyFilesFromAssets(this, "pr", path);
        handle = PlateRecognition.InitPlateRecognizer(
                path + File.separator + "cascade.xml",
                path + File.separator + "HorizonalFinemapping.prototxt",
                path + File.separator + "HorizonalFinemapping.caffemodel",
                path + File.separator + "Segmentation.prototxt",
                path + File.separator + "Segmentation.caffemodel",
                path + File.separator + "CharacterRecognization.prototxt",
                path + File.separator + "CharacterRecognization.caffemodel",
                path + File.separator + "SegmenationFree-Inception.prototxt",
                path + File.separator + "SegmenationFree-Inception.caffemodel");
    }

    /**
     * 拍照回调函数
     * 暂时保存采集到的图片，方便调试的时候，查看本地保存的文件
     */
    @Override
    public void onPictureTaken(byte[] data, Camera arg1) {
        // The camera delivers JPEG bytes because openCamera set ImageFormat.JPEG.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        //随便保存到本地做调试使用
        File path = new File(Environment.getExternalStorageDirectory() + "/libCarORC/images/");
        if (!path.exists()) {
            path.mkdirs();
        }

        // Each capture is turned upright by the preview's 90 degrees, re-encoded as a JPEG at
        // quality 100 into a new file, then decoded again from that path for recognition.
        String filename = Environment.getExternalStorageDirectory() + "/libCarORC/images/" + FooSysUtil.getInstance().getTimeStr("") + ".jpg";
        File file = new File(filename);
        try {
            Matrix upright = new Matrix();
            upright.postRotate(90);
            // The filter flag smooths the rotated copy. Rotating by 90 swaps the sides, so
            // 1280x960 becomes 960x1280.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), upright, true);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);//将图片压缩到流中
            bos.flush();//输出
            bos.close();//关闭
            // The saved file is read back by returnResult rather than passing on the bitmap in
            // memory.
            returnResult(filename);
        } catch (Exception e) {
            e.printStackTrace();
            // A picture that cannot be saved is answered as missing.
            returnResult(null);
        }
    }

    /**
     * 处理返回数据
     * @param filename
     */
    private void returnResult(String filename) {
        // A null or empty name shows a toast and finishes without setResult, so the caller
        // receives RESULT_CANCELED.
        if (StringUtil.isEmpty(filename)) {
            showToast("图片不存在");
            finish();
            return;
        }
        // decodeImage returns null on failure, and SimpleRecog then shows the same toast and
        // finishes.
        Bitmap bitmap = decodeImage(filename);
        SimpleRecog(bitmap, RECOD_SIZE);
    }

    /**
     * Reads the plate on a worker thread from the picture, reduced RecogSize times on each side,
     * and answers it ("" when none is found) with Msg_Recognized_Finished.
     */
    public void SimpleRecog(final Bitmap bitmap, final int RecogSize) {
        if (bitmap == null) {
            showToast("图片不存在");
            finish();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Integer division scales the picture down; with RecogSize 3, 960x1280 becomes
                // 320x426.
                Bitmap picture = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / RecogSize,
                        bitmap.getHeight() / RecogSize, true);
                Mat mat = new Mat();
                Utils.bitmapToMat(picture, mat);
                String plate = PlateRecognition.SimpleRecognization(handle, mat.getNativeObjAddr());
                // The Mat is released once the native call has read it. The scaled bitmap goes on
                // to the caller inside PlateInfo.
                mat.release();
                mMsgHandler.obtainMessage(Msg_Recognized_Finished, new PlateInfo(plate, picture)).sendToTarget();
            }
        }).start();
    }

    /**
     * 获取bitmap
     * @param imagePath
     * @return
     */
    public static Bitmap decodeImage(String imagePath) {
        //读取图像的解析角度
        try {
            // Reads the EXIF orientation, defaulting to normal, and decodes the file at full size
            // (inSampleSize 1). Only the 90, 180 and 270 rotation tags turn the image, and flip
            // tags are left as they are. Any exception returns null.
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;

            Bitmap sourceImage = BitmapFactory.decodeFile(imagePath, options);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            Bitmap targetImage = Bitmap.createBitmap(sourceImage, 0, 0, sourceImage.getWidth(), sourceImage.getHeight(), matrix, true);

            Log.d("com.arcsoft", "check target Image:" + targetImage.getWidth() + "X" + targetImage.getHeight());

            //旋转后生成了新图像时释放原图像
            if (!targetImage.equals(sourceImage)) {
                sourceImage.recycle();
            }
            return targetImage;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
