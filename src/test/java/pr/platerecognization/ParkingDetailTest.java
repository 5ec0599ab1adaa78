/*
 * Exercises ParkingDetailActivity against a test server started for each test, with the first
 * account logged in. It covers a stay's texts, its picture and preview, printed receipts, the
 * arrears hand-off, the cash and normal leave paths, and the receipt test screen. Stays are
 * created and ended directly through AppProvider calls wrapped by TestSupport.call. The server
 * clock is moved forward so fees and durations come out fixed. Printed output is read back through
 * HomeJobsTest.printed, so each print check clears ShadowLog first.
 */
package pr.platerecognization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pr.platerecognization.TestSupport.call;
import static pr.platerecognization.TestSupport.idleUntil;
import static pr.platerecognization.HomeJobsTest.printed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briritor.pr.platerecognization.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Map;

import parkingserver.ParkingServer;
import pr.platerecognization.util.CacheHelper;

/** The detail of a stay, its picture and receipts, and the receipt test screen. */
@RunWith(RobolectricTestRunner.class)
public class ParkingDetailTest {
    private ParkingServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login("zhangsan", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Records a car entering the space through AppProvider inside TestSupport.call; the result is
     * not inspected, and picture may be a data URI or empty.
     */
    private static void park(String space, String carNum, String picture) {
        call(a -> AppProvider.addInCarNum(ParkingApplication.getContext(), space, carNum, picture, a));
    }

    /**
     * Opens the detail for a space id and waits until both the space response and the QR bitmap
     * are set, since both arrive asynchronously and later assertions read them.
     */
    private static ParkingDetailActivity open(String space) {
        ParkingDetailActivity detail = Robolectric.buildActivity(ParkingDetailActivity.class,
                new Intent().putExtra("id", space)).setup().get();
        idleUntil(() -> detail.mSpaceResponse != null && detail.mQRCodeBitmap != null);
        return detail;
    }

    /** The texts of the views joined by "|", with "-" for a view not shown. */
    private static String texts(Activity screen, int... ids) {
        // Example: a shown view with text A followed by a hidden one gives "A|-|"; a bar follows
        // every id, which is why expected strings end in one.
        StringBuilder all = new StringBuilder();
        for (int id : ids) {
            TextView view = screen.findViewById(id);
            all.append(view.getVisibility() == View.VISIBLE ? view.getText() : "-").append('|');
        }
        return all.toString();
    }

    /**
     * Clicks a leave button, checks the confirmation dialog's message, and accepts it; the leave
     * request is sent only after the positive click.
     */
    private static void confirmLeave(Activity screen, int button) {
        screen.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确认离场？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Each field only has to occur somewhere in the printed text; the order between fields is not
     * checked.
     */
    static void assertPrinted(String... fields) {
        for (String field : fields) {
            assertTrue(field + " not in " + printed(), printed().contains(field));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void detailPictureReceiptsArrearsAndCashLeave() {
        // A blank 64x48 JPEG is sent as a data URI so the preview can later be matched by its
        // intrinsic width of 64.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String picture = "data:image/jpeg;base64," + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
        park("101", "浙A12345", picture);
        // The first stay lasts 30 minutes and is ended with doLeave's flag false; the receipt
        // later lists one arrears item of 5.00.
        server.state().advance(Duration.ofMinutes(30));
        call(a -> AppProvider.doLeave(ParkingApplication.getContext(), "101", false, a));
        park("101", "浙A12345", picture);
        // The second stay is 90 minutes old when opened, so the duration starts with 01:30 and the
        // fee is 10.00; only the prefix of the duration is compared.
        server.state().advance(Duration.ofMinutes(90));

        ParkingDetailActivity detail = open("101");
        String id = detail.mSpaceResponse.getId();
        assertEquals("浙A12345|车场名称：文三路路侧停车场|泊车位置：A01|停车类型：燃油车|应付金额：10.00元|实际支付/未支付：10.00元|离场|现金离场|有历史欠费，点击补缴|",
                texts(detail, R.id.tvCarLicense, R.id.tvParkingName, R.id.tvParkingIndex, R.id.tvParkingType,
                        R.id.tvParkingPrice, R.id.tvParkingRealPay, R.id.tvLeave, R.id.tvLeaveCash, R.id.tvOWE));
        assertTrue(texts(detail, R.id.tvParkingTime).startsWith("停车时长：01:30:"));
        // The payment QR content carries the stay id as its orderId.
        assertEquals("https://pay.parking.example/pay?orderId=" + id, detail.qrCodeStr);

        // The picture loads asynchronously; clicking it starts ImagePreviewActivity with an upload
        // path built from the server address and the stay id.
        ImageView shown = detail.findViewById(R.id.ivParkingPicture);
        idleUntil(() -> shown.getDrawable() != null);
        shown.performClick();
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals(server.address() + "/profile/upload/" + id + ".jpg", preview.getStringExtra("path"));
        // The preview is built from the captured intent so it fetches the same uploaded JPEG
        // through that path.
        ImageView image = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get().findViewById(R.id.intensify_image);
        idleUntil(() -> image.getDrawable() != null);
        assertEquals(64, image.getDrawable().getIntrinsicWidth());

        // Cleared so that printed() holds only this receipt's lines.
        ShadowLog.clear();
        detail.findViewById(R.id.tvPrint).performClick();
        assertPrinted("车牌号         浙A12345", "停车地点     文三路路侧停车场", "泊车位置     A01",
                "停车时间     " + detail.mSpaceResponse.getInTime(), "欠费金额     5.00元（1笔）", "[bitmap 260x260]");

        // The arrears link starts ArrearsActivity for a result, with the plate as its extra.
        detail.findViewById(R.id.tvOWE).performClick();
        ShadowActivity.IntentForResult arrears = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ArrearsActivity.class.getName(), arrears.intent.getComponent().getClassName());
        assertEquals("浙A12345", arrears.intent.getStringExtra("carNum"));
        // Settles the arrears outside the screen by merging the plate's unpaid orders into one
        // payment and paying it as cash, so a reload no longer shows the link.
        Map<String, Object> payment = call(a -> AppProvider.mergeOrder(ParkingApplication.getContext(), "浙A12345", a)).data();
        call(a -> AppProvider.loadArrearsForCashPay(ParkingApplication.getContext(), (String) payment.get("id"), a));
        // Delivering RESULT_OK makes the detail reload; the link hides only after that reload
        // finishes, hence the wait.
        shadowOf(detail).receiveResult(arrears.intent, Activity.RESULT_OK, null);
        idleUntil(() -> detail.findViewById(R.id.tvOWE).getVisibility() == View.GONE);

        ShadowLog.clear();
        // Cash leave prints an exit receipt ending with a job end marker; waiting for the marker
        // makes sure every line has been logged.
        confirmLeave(detail, R.id.tvLeaveCash);
        idleUntil(() -> printed().contains("[job end]"));
        assertPrinted("车牌号         浙A12345", "入场时间     " + detail.mSpaceResponse.getInTime(), "实际支付     10.00元", "收费员       张三");
        // After a cash leave the screen stays open, unlike the normal leave in the next test.
        assertFalse(detail.isFinishing());
        // The space is empty afterwards, so the server answers its detail with the no-vehicle
        // failure.
        assertEquals("该泊位没有车辆", call(a -> AppProvider.loadSpaceDetail(ParkingApplication.getContext(), "101", a)).failure);
    }

    @Test
    public void leaveOnlyForCreatorAndNoStay() {
        // A stay created by the second account and one by the first, so the first account can
        // compare another creator's stay with its own.
        TestSupport.login("lisi", "654321");
        park("102", "浙B22222", "");
        TestSupport.login("zhangsan", "123456");
        park("103", "浙C33333", "");
        // Both leave buttons are hidden on a stay that another account created.
        assertEquals("-|-|", texts(open("102"), R.id.tvLeave, R.id.tvLeaveCash));

        ParkingDetailActivity own = open("103");
        // A stay opened with no clock advance costs 0.00.
        assertEquals("应付金额：0.00元|", texts(own, R.id.tvParkingPrice));
        confirmLeave(own, R.id.tvLeave);
        // The normal leave closes the screen once the server confirms it.
        idleUntil(own::isFinishing);

        // Built directly instead of through open, because open's wait for a space response is not
        // met for an empty space.
        ParkingDetailActivity none = Robolectric.buildActivity(ParkingDetailActivity.class,
                new Intent().putExtra("id", "103")).setup().get();
        idleUntil(() -> "该泊位没有车辆".equals(ShadowToast.getTextOfLatestToast()));
        // With no stay, the operation layout holding the buttons is hidden.
        assertEquals(View.GONE, none.findViewById(R.id.layoutOperation).getVisibility());

        // with no user cached the receipt still prints
        CacheHelper.getInstance().putCacheContent("cacheUser", "");
        // The detail still loads with the cached user blanked.
        ParkingDetailActivity noUser = open("102");
        ShadowLog.clear();
        noUser.findViewById(R.id.tvPrint).performClick();
        assertPrinted("车牌号         浙B22222", "[bitmap 260x260]");
    }

    @Test
    public void receiptTestScreenPrints() {
        // performClick returns true only when a click listener ran, so this checks that the print
        // button is wired.
        TestBitmap screen = Robolectric.buildActivity(TestBitmap.class).setup().get();
        assertTrue(screen.findViewById(R.id.btnPrint).performClick());
    }
}
