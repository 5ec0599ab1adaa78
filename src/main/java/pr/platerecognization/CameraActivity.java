/*
 * Camera screen that feeds live preview frames to the plate recognition engine. onCreate binds
 * RecogService and registers for surface events, and surfaceCreated opens the camera with this
 * activity as the frame callback. Frames are skipped until the service connection has stored a
 * ready binder. The first frame that yields a plate ends the screen after releasing the camera.
 * The scan-line animation restarts itself only while mCamera is non-null. onDestroy releases the
 * camera again and unbinds only if binding had succeeded.
 */
package pr.platerecognization;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import cn.briritor.pr.platerecognization.R;

import com.ice.entity.PlateRecognitionParameter;
import com.ice.iceplate.RecogService;

import pr.platerecognization.util.ICEUtils;

/**
 * Plate recognition camera: binds RecogService and hands it the preview frames. The first plate
 * it recognises is answered as "number", with the saved picture of that frame as "path". While
 * the engine is not ready (getInitPlateIDSDK() not 0) it shows the engine's code and closes.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, Camera
        .PreviewCallback, Animation.AnimationListener {
    /**
     * Non-null only between surfaceCreated and releaseCamera.
     */
    private Camera mCamera;
    /**
     * Set only once the engine reports init code 0, and cleared on disconnect; frames are ignored
     * while it is null.
     */
    private RecogService.MyBinder mRecogBinder;
    /**
     * Result of bindService, so onDestroy unbinds only a connection that was actually made.
     */
    private boolean mBound;
    /** bRotate of the frames: quarter turns that bring the sensor's picture upright. */
    private int mRotate;
    private View vScanLine;
    private Animation mScanAnimation;

    private final ServiceConnection mRecogConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            RecogService.MyBinder binder = (RecogService.MyBinder) service;
            // On a non-zero code the binder is never stored, so no frame reaches the engine before
            // the screen closes.
            int code = binder.getInitPlateIDSDK();
            if (code != 0) {
                Toast.makeText(CameraActivity.this, "车牌识别不可用，错误码：" + code, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            mRecogBinder = binder;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mRecogBinder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        ((SurfaceView) findViewById(R.id.svCamera)).getHolder().addCallback(this);
        vScanLine = findViewById(R.id.vScanLine);
        // Moves the line from the top (0) to the bottom (1) of its parent in 2000 ms.
        // onAnimationEnd restarts it, which makes the sweep repeat.
        mScanAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1);
        mScanAnimation.setDuration(2000);
        mScanAnimation.setAnimationListener(this);
        mBound = bindService(new Intent(this, RecogService.class), mRecogConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera = Camera.open();
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            // Sensor orientation 90 gives 1 and 270 gives 3; 0 gives 0.
            mRotate = info.orientation / 90 % 4;
            mCamera.setDisplayOrientation(info.orientation);
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
            vScanLine.startAnimation(mScanAnimation);
        } catch (Exception e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Skips frames until the engine is ready, and also once the screen is finishing, so no
        // second result follows the first.
        if (mRecogBinder == null || isFinishing()) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlateRecognitionParameter parameter = new PlateRecognitionParameter();
        parameter.picByte = data;
        parameter.width = size.width;
        parameter.height = size.height;
        parameter.plateIDCfg.bRotate = mRotate;
        // the whole frame, as the engine sees it once turned
        parameter.plateIDCfg.right = mRotate % 2 == 1 ? size.height : size.width;
        // For example, a 640×480 preview with mRotate 1 gives right 480 and bottom 640; with
        // mRotate 0 they stay 640 and 480.
        parameter.plateIDCfg.bottom = mRotate % 2 == 1 ? size.width : size.height;
        String[] result = mRecogBinder.doRecogDetail(parameter);
        // An empty first element means this frame held no plate, so recognition simply continues
        // with the next frame.
        if (TextUtils.isEmpty(result[0])) {
            return;
        }
        // The NV21 preview bytes become ARGB pixels at sensor size and are then turned mRotate ×
        // 90 degrees. The saved picture is therefore upright, like the displayed preview.
        Bitmap frame = Bitmap.createBitmap(ICEUtils.convertYUV420_NV21toARGB8888(data, size.width, size.height),
                size.width, size.height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.postRotate(mRotate * 90);
        frame = Bitmap.createBitmap(frame, 0, 0, size.width, size.height, matrix, true);
        Intent answer = new Intent();
        answer.putExtra("number", result[0]);
        answer.putExtra("path", RecogService.savePicture(frame, ""));
        setResult(RESULT_OK, answer);
        // Releasing before finish stops further frames from being delivered while the activity
        // closes.
        releaseCamera();
        finish();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /** The scan line sweeps again while the preview runs. */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (mCamera != null && !isFinishing()) {
            vScanLine.startAnimation(mScanAnimation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared first so no frame arrives during or after stopPreview and
            // release.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Runs even when the camera was never opened, so the sweep always stops here.
        vScanLine.clearAnimation();
    }

    @Override
    protected void onDestroy() {
        // A second call after surfaceDestroyed does nothing to the camera, because mCamera is
        // already null.
        releaseCamera();
        if (mBound) {
            unbindService(mRecogConnection);
        }
        super.onDestroy();
    }
}
