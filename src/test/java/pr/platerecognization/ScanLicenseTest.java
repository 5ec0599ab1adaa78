package pr.platerecognization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

/** The scan screen takes a picture on focus and answers what the plate engine reads in it. */
@RunWith(RobolectricTestRunner.class)
public class ScanLicenseTest {

    @Test
    public void focusedPictureIsReadAndAnswered() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ScanLicenseActivity scan = Robolectric.buildActivity(ScanLicenseActivity.class).setup().get();
        SurfaceView preview = scan.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(scan, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());

        scan.findViewById(R.id.btn_capture).performClick();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);

        TestSupport.idleUntil(scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        PlateInfo answer = shadowOf(scan).getResultIntent().getParcelableExtra("result");
        // the stand-in engine finds no plate
        assertEquals("", answer.plateName);
        assertNotNull(answer.bitmap);
    }
}
