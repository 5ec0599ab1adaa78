/*
 * Drives ScanLicenseActivity. The test fires the preview surface callbacks itself, reads the
 * private camera field, clicks capture and answers auto-focus. It then waits for the activity to
 * finish with RESULT_OK and a PlateInfo under "result". The second test skips the camera and hands
 * a JPEG straight to onPictureTaken to check the size of the bitmap that comes back.
 */
package pr.platerecognization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.briritor.pr.platerecognization.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** The scan screen takes a picture on focus and answers what the plate engine reads in it. */
@RunWith(RobolectricTestRunner.class)
public class ScanLicenseTest {

    private static ScanLicenseActivity open() {
        // Mounted storage is needed for the image the capture writes under libCarORC/images.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(ScanLicenseActivity.class).setup().get();
    }

    /**
     * Fires surfaceCreated or surfaceDestroyed on every callback registered with the fake holder,
     * then returns whatever camera the activity holds afterwards.
     */
    private static Camera surface(ScanLicenseActivity scan, boolean shown) {
        SurfaceView preview = scan.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            if (shown) {
                callback.surfaceCreated(preview.getHolder());
            } else {
                callback.surfaceDestroyed(preview.getHolder());
            }
        }
        return ReflectionHelpers.getField(scan, "mCamera");
    }

    private static PlateInfo answer(ScanLicenseActivity scan) {
        // Polls, idling the main looper each time, until the activity finishes, and fails after
        // about 10 s.
        TestSupport.idleUntil(scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        return shadowOf(scan).getResultIntent().getParcelableExtra("result");
    }

    @Test
    public void focusedPictureIsReadAndAnswered() throws Exception {
        ScanLicenseActivity scan = open();
        Camera away = surface(scan, true);
        // the camera is let go while the screen is away, and opened again on return
        surface(scan, false);
        assertTrue(shadowOf(away).isReleased());
        Camera camera = surface(scan, true);
        // Reopening the camera also restarts the preview.
        assertTrue(shadowOf(camera).isPreviewing());

        scan.findViewById(R.id.btn_capture).performClick();
        // focus succeeds with the timer's second tick already queued
        Thread.sleep(1200);
        shadowOf(camera).invokeAutoFocusCallback(true, camera);

        PlateInfo answer = answer(scan);
        // the stand-in engine finds no plate
        assertEquals("", answer.plateName);
        assertNotNull(answer.bitmap);
        // Exactly one picture file is saved for one capture.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "libCarORC/images").list().length);
    }

    @Test
    public void pictureIsReadUpright() {
        ScanLicenseActivity scan = open();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        scan.onPictureTaken(jpeg.toByteArray(), null);
        Bitmap read = answer(scan).bitmap;
        // A 120×90 landscape picture comes back 30 wide and 40 tall: turned to portrait, with each
        // side a third of the turned size (90/3, 120/3).
        assertEquals("30x40", read.getWidth() + "x" + read.getHeight());
    }
}
