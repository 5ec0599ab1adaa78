/*
 * Checks that the manifest's launcher entry is LoginActivity, running under ParkingApplication. It
 * also checks that the launched screen inflates its user name, password, login and server-setting
 * views and shows a dialog straight away.
 */
package pr.platerecognization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import cn.briritor.pr.platerecognization.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherOpensLoginScreenWithPrivacyPrompt() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ParkingApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Resolving through the package manager ties the assertion to the manifest's launcher
        // intent instead of a hard-coded class.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        assertNotNull(activity.findViewById(R.id.etUserName));
        assertNotNull(activity.findViewById(R.id.etPassword));
        assertNotNull(activity.findViewById(R.id.btnLogin));
        assertNotNull(activity.findViewById(R.id.tvSettingServer));
        // The last dialog created during setup is taken as the privacy prompt.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
    }
}
