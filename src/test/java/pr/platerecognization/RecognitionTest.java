/*
 * Exercises plate recognition at two levels: RecogService as Robolectric creates it, with its
 * engine refusing to start, and CameraActivity bound to a binder. The first test checks that
 * onCreate wrote the model file to external storage and logged its init result, and that
 * doRecogDetail answers 14 empty strings for each of four rotations. It also checks that the
 * camera screen toasts the init code and finishes. The second test binds a binder that succeeds,
 * feeds one preview frame through the camera's preview callback, and expects the plate number and
 * a saved picture in the result.
 */
package pr.platerecognization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.briritor.pr.platerecognization.R;

import com.ice.entity.PlateRecognitionParameter;
import com.ice.iceplate.RecogService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

/** Plate recognition: RecogService behind its licence, and the camera screen that uses it. */
@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RecogService service;
    private RecogService.MyBinder binder;

    @Before
    public void setUp() {
        // Mounted external storage lets onCreate write the model file checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        service = Robolectric.buildService(RecogService.class).create().get();
        // A null intent is enough to get the service's binder.
        binder = (RecogService.MyBinder) service.onBind(null);
    }

    @Test
    public void refusedEngineAnswersNothingAndTheCameraClosesWithItsCode() {
        assertTrue(new File(Environment.getExternalStorageDirectory(), "iceData/icevlprmodel_cn.bin").isFile());
        assertTrue(logged("TAG", "onCreate iInitPlateIDSDK = " + 0x7549));
        // the refused engine never gets ready
        assertEquals(-10003, binder.getInitPlateIDSDK());

        String[] none = new String[14];
        Arrays.fill(none, "");
        for (int rotate = 0; rotate < 4; rotate++) {
            PlateRecognitionParameter frame = new PlateRecognitionParameter();
            // 8 × 4 pixels at 1.5 bytes each is 48 bytes, the size of a YUV 4:2:0 frame of those
            // dimensions.
            frame.picByte = new byte[8 * 4 * 3 / 2];
            frame.width = 8;
            frame.height = 4;
            frame.plateIDCfg.bRotate = rotate;
            ShadowLog.clear();
            assertArrayEquals(none, binder.doRecogDetail(frame));
            // The service logs the width it works on. For rotations 1 and 3 the width and height
            // swap, so rotate=1 logs 4 and rotate=2 logs 8.
            assertTrue(logged("size", "处理图像宽度:" + (rotate % 2 == 1 ? 4 : 8)));
        }

        Activity camera = open(binder).get();
        assertEquals("车牌识别不可用，错误码：-10003", ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void cameraAnswersTheRecognisedPlateWithItsPicture() {
        RecogService.MyBinder engine = service.new MyBinder() {
            @Override
            public int getInitPlateIDSDK() {
                return 0;
            }

            @Override
            public String[] doRecogDetail(PlateRecognitionParameter data) {
                String[] answer = new String[14];
                Arrays.fill(answer, "");
                // The plate comes back only if the activity passes rotation 1 and a bottom edge of
                // 640 for the 640×480 frame under the 90° camera; any other geometry yields an
                // empty plate and the result check fails.
                answer[0] = data.plateIDCfg.bRotate == 1 && data.plateIDCfg.bottom == 640 ? "浙A12345" : "";
                return answer;
            }
        };
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        // Registers camera 0 with orientation 90, the setting the activity is expected to turn
        // into rotation 1.
        ShadowCamera.addCameraInfo(0, info);
        ActivityController<CameraActivity> controller = open(engine);
        SurfaceView preview = controller.get().findViewById(R.id.svCamera);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            // The fake surface never calls back by itself; firing surfaceCreated here is what gets
            // the camera opened and previewing.
            callback.surfaceCreated(preview.getHolder());
        }
        Camera device = ReflectionHelpers.getField(controller.get(), "mCamera");
        // One frame of 640 × 480 × 1.5 = 460800 bytes goes to the preview callback.
        shadowOf(device).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);

        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertEquals("浙A12345", shadowOf(controller.get()).getResultIntent().getStringExtra("number"));
        assertTrue(new File(shadowOf(controller.get()).getResultIntent().getStringExtra("path")).isFile());
        controller.destroy();
        assertTrue(shadowOf(device).isReleased());
    }

    private ActivityController<CameraActivity> open(RecogService.MyBinder engine) {
        // Any bindService call for RecogService now connects to the given binder instead of a
        // running service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecogService.class), engine);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        // Idling delivers the service connection, after which the activity can act on the binder's
        // init code.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static boolean logged(String tag, String message) {
        // Requires an exact match on the whole message, not a substring.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
    }
}
