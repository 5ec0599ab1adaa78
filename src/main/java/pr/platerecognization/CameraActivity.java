package pr.platerecognization;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.animation.Animation;

/**
 * Abstract base that declares the camera surface, preview-frame and animation callbacks for
 * subclasses to implement.
 */
public abstract class CameraActivity extends Activity implements SurfaceHolder.Callback, Camera
        .PreviewCallback, Animation.AnimationListener {
}
