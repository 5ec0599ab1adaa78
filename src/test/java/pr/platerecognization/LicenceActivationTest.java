/*
 * Checks that the home screen binds to ActivateService and hands it the auth code that the test
 * server issues for the logged-in account. ActivateService is created first so that its own
 * startup check can be asserted. Its binder is then replaced by a subclass that records the code
 * before delegating, and that binder is registered for bindService so HomeActivity receives it.
 * The licence check refuses the code. The test therefore expects the failure toast, no activation
 * recorded on the server, and the stored recognition time left as it was.
 */
package pr.platerecognization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.ice.iceplate.ActivateService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import parkingserver.ParkingServer;
import pr.platerecognization.print.SunMiPrintTask;
import pr.platerecognization.util.PrintManager;

/** With the SunMi printer, the home screen activates the device licence with the server's auth code. */
@RunWith(RobolectricTestRunner.class)
public class LicenceActivationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ParkingServer server;
    private String handedCode;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void serverAuthCodeGoesToTheLicenceCheckWhichRefuses() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login("zhangsan", "123456");
        ShadowSystemProperties.override("ro.sunmi.serial", "SN20240001");
        PrintManager.getInstance().setPrintImpl(new SunMiPrintTask(app));
        // Seeds a recognition time of 5 so the final assertion can tell that the refused
        // activation wrote nothing over it.
        app.getSharedPreferences("RECOG_TIME", 0).edit().putInt("time", 5).commit();

        ServiceController<ActivateService> controller = Robolectric.buildService(ActivateService.class).create();
        // the service reports its own check when it starts
        assertEquals("该软件未被授权", ShadowToast.getTextOfLatestToast());
        ActivateService service = controller.get();
        // Anonymous subclass that captures the id HomeActivity passes to login while still
        // returning the real login result.
        ActivateService.ActivateBinder binder = service.new ActivateBinder() {
            @Override
            public int login(String id) {
                handedCode = id;
                return super.login(id);
            }
        };
        // Robolectric hands this binder to any bindService for ActivateService, so HomeActivity
        // gets the recording binder rather than the service's own.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ActivateService.class), binder);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Binding completes on the looper, so waiting for acBinder makes sure login has run before
        // its argument is checked.
        TestSupport.idleUntil(() -> home.acBinder != null);
        assertEquals("AC7F3K92QDLM4X", handedCode);
        assertEquals("程序激活失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ParkingApplication.isSunMi);
        assertNull(server.state().activatedBy("SN20240001"));
        // the licence device keeps no time, so the stored one stays
        assertEquals(5, app.getSharedPreferences("RECOG_TIME", 0).getInt("time", 0));
        assertEquals(0x7549, binder.control());
        controller.destroy();
    }
}
