/*
 * Drives the home grid, its lot picker and navigation, push delivery after login, and the
 * car-entry screen under Robolectric. The tests run against a ParkingServer started in setUp,
 * where a session is logged in and the camera, storage and phone-state permissions are granted.
 * park records cars directly through AppProvider, and screens are then resumed or sent a push so
 * they reload from the server. Static helpers read cells, text, drawable resource ids and started
 * intents; they also press plate-keyboard keys, answer the camera intent with a seeded random
 * bitmap, and gather PrintUtil output, in which "[job end]" marks a finished print.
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.briritor.pr.platerecognization.R;

import com.mixpush.core.MixPushClient;
import com.mixpush.core.MixPushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;
import java.util.stream.Collectors;

import parkingserver.ParkingServer;

/** The home grid of spaces, its refresh by push, and entering a car. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private ParkingServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login("zhangsan", "123456");
        // Granting on the application context lets screens that check these permissions proceed
        // without a prompt.
        shadowOf(ParkingApplication.getContext()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void park(String space, String carNum) {
        // A null failure means the server accepted the entry; a refusal fails the test here.
        assertNull(call(a -> AppProvider.addInCarNum(ParkingApplication.getContext(), space, carNum, "", a)).failure);
    }

    static RecyclerView grid(Activity home) {
        return home.findViewById(R.id.rvParking);
    }

    static View cell(Activity home, int position) {
        // Idling first lays out any pending adapter update, so the holder exists.
        shadowOf(Looper.getMainLooper()).idle();
        return grid(home).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View in, int id) {
        TextView view = in.findViewById(id);
        // A hidden view reads as empty, so text that is set but not shown does not count.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static int picture(View cell, int id) {
        View view = cell.findViewById(id);
        // ImageViews are judged by their drawable and other views by their background; the shadow
        // gives the resource id the drawable was created from, which is compared against R.mipmap
        // ids.
        return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    private static Intent started(Activity screen, Class<?> type) {
        // getNextStartedActivity consumes the intent, so successive calls check successive starts
        // in order.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void gridLotsAndNavigation() {
        // Another account parks in space 201, which the lot picker later shows as the second lot;
        // then the session returns to the first account.
        TestSupport.login("lisi", "654321");
        park("201", "浙B12345F");
        TestSupport.login("zhangsan", "123456");
        park("102", "浙A12345");
        // An hour-long stay ended by doLeave, followed by a new entry, leaves the car on 102 with
        // arrears, which shows as the 欠费 label.
        server.state().advance(Duration.ofHours(1));
        call(a -> AppProvider.doLeave(ParkingApplication.getContext(), "102", false, a));
        park("102", "浙A12345");
        // The sensor on 101 reports a car, but no plate is recorded.
        server.state().sense("101", true);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // The first lot has three spaces.
        idleUntil(() -> grid(home).getAdapter().getItemCount() == 3);
        assertEquals("文三路路侧停车场", text(home.getWindow().getDecorView(), R.id.tvParkingName));
        View sensed = cell(home, 0);
        // A sensed car without a plate gets the yellow background and the green icon, with neither
        // plate nor vacancy text visible.
        assertEquals(R.mipmap.bg_car_yellow, picture(sensed, R.id.ivParking));
        assertEquals(R.mipmap.icon_car_green, picture(sensed, R.id.ivDc));
        assertEquals("", text(sensed, R.id.tvCarLicense) + text(sensed, R.id.tvVacancy));
        View own = cell(home, 1);
        assertEquals("浙A12345", text(own, R.id.tvCarLicense));
        assertEquals(R.mipmap.bg_license, picture(own, R.id.tvCarLicense));
        assertEquals("欠费", text(own, R.id.tvOWE));
        assertEquals("空闲", text(cell(home, 2), R.id.tvVacancy));

        cell(home, 1).performClick();
        // An occupied cell opens the detail screen for its space id.
        assertEquals("102", started(home, ParkingDetailActivity.class).getStringExtra("id"));
        cell(home, 0).performClick();
        // A cell with only a sensed car opens the entry screen instead, passing the space id, its
        // location and the lot name.
        Intent entry = started(home, InputCarInfoActivity.class);
        assertEquals("101A01文三路路侧停车场", entry.getStringExtra("parkingId") + entry.getStringExtra("parkingLocation")
                + entry.getStringExtra("parkingName"));
        // Parked after the screen loaded; pause and resume reload the grid.
        park("103", "浙C55555");
        controller.pause().resume();
        idleUntil(() -> "浙C55555".equals(text(cell(home, 2), R.id.tvCarLicense)));

        home.findViewById(R.id.layoutDirection).performClick();
        // The lot picker is a popup window listing the account's two lots.
        PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
        RecyclerView lots = popup.getContentView().findViewById(R.id.rvParkingList);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, lots.getAdapter().getItemCount());
        // Picking the second lot closes the popup and loads that lot's two spaces.
        lots.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertFalse(popup.isShowing());
        idleUntil(() -> grid(home).getAdapter().getItemCount() == 2);
        View other = cell(home, 0);
        assertEquals("浙B12345F", text(other, R.id.tvCarLicense));
        // This plate ends in F and gets the green licence background; it has no arrears label.
        assertEquals(R.mipmap.bg_license_green1, picture(other, R.id.tvCarLicense));
        assertEquals("", text(other, R.id.tvOWE));

        home.findViewById(R.id.ivUser).performClick();
        // The personal screen receives the id of the lot now picked.
        assertEquals("2", started(home, PersonalActivity.class).getStringExtra("parkingId"));
        home.findViewById(R.id.ivMsg).performClick();
        started(home, MessageListActivity.class);
        // Back is consumed and sends the device home instead of finishing the activity.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(home.isFinishing());
    }

    @Test
    public void endedSessionLeavesNoLotToPick() {
        // The session is ended on the server before the screen opens.
        call(a -> AppProvider.logout(ParkingApplication.getContext(), a));
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // The screen then starts another activity whose auth extra is false.
        idleUntil(() -> shadowOf(home.getApplication()).peekNextStartedActivity() != null);
        assertFalse(shadowOf(home.getApplication()).getNextStartedActivity().getBooleanExtra("auth", true));
        // With no lot loaded, the picker opens no popup and the grid stays empty.
        home.findViewById(R.id.layoutDirection).performClick();
        assertNull(shadowOf(home.getApplication()).getLatestPopupWindow());
        assertEquals(0, grid(home).getAdapter().getItemCount());
    }

    @Test
    public void pushAfterLoginRefreshesGrid() {
        // Skipping the privacy prompt leaves the login form usable straight away.
        TestSupport.skipPrivacyPrompt();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((TextView) login.findViewById(R.id.etUserName)).setText("zhangsan");
        ((TextView) login.findViewById(R.id.etPassword)).setText("123456");
        login.findViewById(R.id.btnLogin).performClick();
        // The login screen finishes after a successful login.
        idleUntil(login::isFinishing);
        // By then push registration has succeeded, as the first PushReceiver log shows.
        assertTrue(ShadowLog.getLogsForTag("PushReceiver").get(0).msg.startsWith("onRegisterSucceed"));
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        idleUntil(() -> grid(home).getAdapter().getItemCount() == 3);
        park("102", "浙D66666");
        // A notification, not a resume, makes the open home screen reload and show the car just
        // parked.
        MixPushClient.getInstance().deliverNotification(home, new MixPushMessage("入场", "浙D66666", "{}"));
        idleUntil(() -> "浙D66666".equals(text(cell(home, 1), R.id.tvCarLicense)));
        // A pass-through message is checked only for being logged together with its payload.
        MixPushClient.getInstance().deliverPassThrough(home, new MixPushMessage(null, "同步", "{\"sync\":1}"));
        assertTrue(ShadowLog.getLogsForTag("PushReceiver").stream().anyMatch(l -> l.msg.contains("Pass  msgArrived") && l.msg.contains("sync")));
    }

    /** What the printer stand-in logged. */
    static String printed() {
        // Messages are joined with no separator, so checks match substrings and markers such as
        // "[job end]" across entries.
        return ShadowLog.getLogsForTag("PrintUtil").stream().map(l -> l.msg).collect(Collectors.joining());
    }

    static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling after the tap makes the keyboard's reaction visible at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The plate keyboard's layer, which KeyboardUtil adds last to the content view. */
    static ViewGroup keyboard(Activity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    static void press(Activity screen, int... codes) {
        KeyboardView keys = (KeyboardView) keyboard(screen).getChildAt(0);
        for (int c : codes) {
            // get() throws when no key has the code, which fails the test at the missing key.
            Keyboard.Key key = keys.getKeyboard().getKeys().stream().filter(k -> k.codes[0] == c).findFirst().get();
            touch(keys, key.x + key.width / 2f, key.y + key.height / 2f);
        }
    }

    static void takePhoto(Activity screen, int seed, int width, int height) {
        screen.findViewById(R.id.tvSelectImg).performClick();
        // The photo button starts an image-capture intent for a result.
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A fixed seed gives the same random pixels on each run, and RGB_565 keeps them opaque.
        Bitmap photo = Bitmap.createBitmap(new Random(seed).ints(width * height).toArray(), width, height, Bitmap.Config.RGB_565);
        // The camera's answer carries the bitmap in the "data" extra, as a thumbnail capture
        // result does.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The photo counts as received once it is shown.
        idleUntil(() -> ((ImageView) screen.findViewById(R.id.ivCar)).getDrawable() != null);
    }

    static String toast() {
        // Idling first lets a posted toast show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Native graphics give bitmaps real pixels, which the JPEG upload and the printed bitmap rely
     * on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twoCarsEnterFromHome() {
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        idleUntil(() -> grid(home).getAdapter().getItemCount() == 3);
        for (int position = 1; position <= 2; position++) {
            // The first pass enters an ordinary car in cell 1 and the second a temporary car in
            // cell 2.
            boolean temporary = position == 2;
            ShadowLog.clear();
            cell(home, position).performClick();
            InputCarInfoActivity entry = Robolectric.buildActivity(InputCarInfoActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            TextView plate = entry.findViewById(R.id.tvCarLicense);
            touch(plate, 5, 5);
            assertEquals(View.VISIBLE, keyboard(entry).getVisibility());
            // The keys type 浙A1234 or 浙A1239, then 5 and X; delete removes the X, leaving 浙A12345
            // or 浙A12395.
            press(entry, '浙', 'A', '1', '2', '3', position == 1 ? '4' : '9', '5', 'X', Keyboard.KEYCODE_DELETE);
            String carNum = position == 1 ? "浙A12345" : "浙A12395";
            assertEquals(carNum, plate.getText().toString());
            // Back is consumed to hide the keyboard instead of leaving the screen.
            assertTrue(entry.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertEquals(View.GONE, keyboard(entry).getVisibility());
            if (temporary) {
                // Ticking the box marks the car temporary and shows tvPro, and the receipt then
                // prints the plate with 临 in front.
                entry.findViewById(R.id.appCheckBox).performClick();
                assertEquals(View.VISIBLE, entry.findViewById(R.id.tvPro).getVisibility());
                carNum = "临" + carNum;
            }
            takePhoto(entry, position, 320, 240);
            entry.findViewById(R.id.btnCommit).performClick();
            // Waits until the printer logs the end of its job.
            idleUntil(() -> printed().contains("[job end]"));
            // The id of the created record ties together the pay link held in qrCodeStr and the
            // uploaded picture.
            String id = entry.mSpaceResponse.getId();
            assertEquals("https://pay.parking.example/pay?orderId=" + id, entry.qrCodeStr);
            byte[] picture = server.state().picture("/profile/upload/" + id + ".jpg");
            // A JPEG file starts with the bytes FF D8, so 0xD8 at byte 1 shows the photo was
            // uploaded as a JPEG.
            assertEquals((byte) 0xD8, picture[1]);
            // Position A0 plus one gives A02 for cell 1 and A03 for cell 2, and the type reads as
            // temporary or fuel.
            ParkingDetailTest.assertPrinted("车牌号         " + carNum, "停车地点     文三路路侧停车场",
                    "停车类型     " + (temporary ? "临时车" : "燃油车"), "泊车位置     A0" + (position + 1), "收费员     张三", "[bitmap 260x260]");
            assertFalse(entry.isFinishing());
            // The screen closes once 1.5 s of looper time have passed after printing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertTrue(entry.isFinishing());
            homeController.pause().resume();
            // Effectively final copies, so the lambda can capture them.
            String shown = carNum;
            int at = position;
            idleUntil(() -> shown.equals(text(cell(home, at), R.id.tvCarLicense)));
        }
    }

    @Test
    public void entryChecksBeforeSending() {
        // Only a space id is passed.
        InputCarInfoActivity entry = Robolectric.buildActivity(InputCarInfoActivity.class,
                new Intent().putExtra("parkingId", "102")).setup().get();
        TextView plate = entry.findViewById(R.id.tvCarLicense);
        View commit = entry.findViewById(R.id.btnCommit);
        commit.performClick();
        // An empty plate is refused first.
        assertEquals("请录入车牌", toast());
        entry.findViewById(R.id.appCheckBox).performClick();
        // With the temporary box ticked, the empty plate passes, and the missing photo is reported
        // next.
        commit.performClick();
        assertEquals("请拍照或选择照片", toast());
        entry.findViewById(R.id.appCheckBox).performClick();
        touch(plate, 5, 5);
        // Touching the keyboard layer away from any key hides the keyboard.
        touch(keyboard(entry), 1, 1);
        assertEquals(View.GONE, keyboard(entry).getVisibility());
        // Setting the text directly bypasses the keyboard, so a plate without a province character
        // can be tried.
        plate.setText("A12345");
        // a photo small enough to be sent without compressing
        takePhoto(entry, 3, 16, 12);
        commit.performClick();
        // That plate fails the format check.
        assertEquals("车牌格式不正确", toast());
        plate.setText("浙A12345");
        // The space is now taken by another car, so the server refuses the entry.
        park("102", "浙B11111");
        commit.performClick();
        idleUntil(() -> "该泊位已有车辆".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(entry.isFinishing());
        // A refused entry prints nothing.
        assertFalse(printed().contains("[job end]"));
        // once the space is free, sending again uses the same photo
        call(a -> AppProvider.doLeave(ParkingApplication.getContext(), "102", false, a));
        commit.performClick();
        idleUntil(() -> printed().contains("[job end]"));
    }
}
