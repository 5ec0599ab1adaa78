/*
 * Covers the sign-in screen against a ParkingServer started for each test. setUp resets the
 * LocationManager singleton, logs in, and takes the first lot the server lists as the current lot,
 * which the sign-in screen builds its fence around. moveTo feeds GPS locations until the sign
 * button's label changes, so each step waits on the screen's own reaction to the position. The
 * first test enters the fence from the personal centre and checks the sign the server records and
 * the closing dialog. The second walks through a refused fine-location permission, leaving the
 * fence again, and having no current lot.
 */
package pr.platerecognization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pr.platerecognization.TestSupport.call;
import static pr.platerecognization.TestSupport.idleUntil;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.SystemClock;
import android.widget.TextView;

import cn.briritor.pr.platerecognization.R;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.kingja.mylibrary.permission.AcpActivity;
import com.kingja.mylibrary.util.GsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import parkingserver.ParkingServer;
import pr.platerecognization.model.ParkingResponse;
import pr.platerecognization.util.LocationManager;

/** Signing in inside the current lot's geofence, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SigninTest {
    /**
     * Order matters: answer() returns its results in this order, with fine location second.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};
    private final Application app = RuntimeEnvironment.getApplication();
    private ParkingServer server;

    @Before
    public void start() throws Exception {
        // A fresh LocationManager for this test's Application.
        Field instance = LocationManager.class.getDeclaredField("locationManager");
        instance.setAccessible(true);
        // Clearing the static instance makes getInstance build a new one for this test's
        // Application.
        instance.set(null, null);
        // Each test gets its own server on a free port, stopped in stop().
        server = TestSupport.startServer();
        TestSupport.login("zhangsan", "123456");
        // The result is Gson's plain form, a list of maps; a round trip through JSON turns the
        // first entry into a ParkingResponse.
        List<?> lots = (List<?>) call(a -> AppProvider.getSideListByUser(app, a)).result;
        ParkingApplication.currentParkingResponse = GsonUtil.GsonToBean(GsonUtil.GsonString(lots.get(0)), ParkingResponse.class);
    }

    @After
    public void stop() {
        server.stop();
    }

    private SigninActivity signin(Intent intent) {
        return Robolectric.buildActivity(SigninActivity.class, intent).setup().get();
    }

    private static String label(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tvSign)).getText().toString();
    }

    /**
     * Gives AMap the fixes that a GPS receiver reports (WGS-84) at a place on AMap's map (GCJ-02),
     * until the sign button reads the label.
     */
    private void moveTo(Activity screen, double latitude, double longitude, String label) throws Exception {
        DPoint wgs84 = new DPoint(latitude, longitude);
        // Only GPS-to-map conversion is at hand, so the GPS point is found step by step: convert
        // the guess, then shift it by how far its map point missed the target. If conversion adds
        // a near-constant offset d, the first step gives target − d and its map point lands almost
        // on the target; five steps leave the error well below the 0.0001° checked later.
        for (int i = 0; i < 5; i++) {
            DPoint map = new CoordinateConverter(app).from(CoordinateConverter.CoordType.GPS).coord(wgs84).convert();
            wgs84 = new DPoint(wgs84.getLatitude() + latitude - map.getLatitude(), wgs84.getLongitude() + longitude - map.getLongitude());
        }
        // Both providers are enabled so that neither GPS nor network location is reported as off.
        ShadowLocationManager locations = shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled("gps", true);
        locations.setProviderEnabled("network", true);
        // At most 300 locations are pushed. After each one, the main looper gets a second of its
        // clock and the test thread sleeps 100 ms for work off the main looper, and the loop stops
        // as soon as the label matches.
        for (int i = 0; i < 300 && !label(screen).equals(label); i++) {
            Location fix = new Location("gps");
            fix.setLatitude(wgs84.getLatitude());
            fix.setLongitude(wgs84.getLongitude());
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            locations.simulateLocation(fix);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(100);
        }
        assertEquals(label, label(screen));
    }

    @Test
    public void signInsideTheLotFence() throws Exception {
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class,
                new Intent(app, PersonalActivity.class).putExtra("parkingId", "1")).setup().get();
        idleUntil(() -> label(personal).equals("签到"));
        personal.findViewById(R.id.tvSign).performClick();
        // Granted before the sign-in screen starts, so that screen doesn't open the permission
        // screen.
        shadowOf(app).grantPermissions(LOCATION);
        // The personal centre's click started the sign-in screen, and the intent it used is turned
        // into the activity here.
        SigninActivity screen = signin(shadowOf(personal).getNextStartedActivity());
        assertEquals("创建围栏成功", ShadowToast.getTextOfLatestToast());
        // The fence exists, but no location has been given yet, so the label reads out of range.
        assertEquals("超出范围", label(screen));

        moveTo(screen, 30.2781, 120.1338, "立即签到");
        // the personal centre signs in by itself on entering the fence
        idleUntil(() -> label(personal).equals("已签到"));
        screen.findViewById(R.id.tvSign).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SigninDialog);
        LocationManager location = LocationManager.getInstance(app);
        // The server keeps the sign as "1 " followed by longitude,latitude, matching the position
        // the LocationManager ends up holding.
        assertEquals("1 " + location.getLongitude() + "," + location.getLatitude(), server.state().signOf("zhangsan"));
        // The tolerance of 0.0001° is about 11 m north–south, which the conversion loop in moveTo
        // reaches.
        assertEquals(30.2781, location.getLatitude(), 0.0001);
        assertEquals(120.1338, location.getLongitude(), 0.0001);
        // Signing keeps the screen open until the dialog is closed.
        assertFalse(screen.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSigninClose).performClick();
        idleUntil(screen::isFinishing);
    }

    /** Answers the permission screen the sign-in screen opened. */
    private static void answer(Activity screen, int fineLocation) {
        // The sign-in screen asks for permissions by starting AcpActivity; that request is built
        // and answered here.
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(AcpActivity.class.getName(), ask.getComponent().getClassName());
        AcpActivity acp = Robolectric.buildActivity(AcpActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(acp).getLastRequestedPermission();
        // Results follow LOCATION's order, so only fine location varies between calls.
        acp.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, fineLocation, PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void refusedPermissionsNoLotAndOutsideTheFence() throws Exception {
        Intent intent = new Intent(app, SigninActivity.class).putExtra("parkingId", "1");
        SigninActivity screen = signin(intent);
        // Refusing fine location brings up a prompt dialog whose positive button asks again, hence
        // a second AcpActivity to answer.
        answer(screen, PackageManager.PERMISSION_DENIED);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPromptPositive).performClick();
        answer(screen, PackageManager.PERMISSION_GRANTED);

        // With the permissions granted on the application, a new sign-in screen skips the
        // permission screen.
        shadowOf(app).grantPermissions(LOCATION);
        screen = signin(intent);
        moveTo(screen, 30.2781, 120.1338, "立即签到");
        // 0.0045° further north, roughly 500 m, lies outside the fence, so the label goes back to
        // out of range.
        moveTo(screen, 30.2826, 120.1338, "超出范围");
        screen.findViewById(R.id.tvSign).performClick();
        // Gives any sign request time to reach the server before checking that none was recorded.
        Thread.sleep(300);
        assertNull(server.state().signOf("zhangsan"));

        // Without a current lot no fence can be made, so the screen toasts the failure and
        // finishes.
        ParkingApplication.currentParkingResponse = null;
        SigninActivity noLot = signin(intent);
        assertEquals("创建围栏失败", ShadowToast.getTextOfLatestToast());
        assertTrue(noLot.isFinishing());
    }
}
