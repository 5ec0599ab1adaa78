/*
 * Exercises the arrears, payment-list and collection screens under Robolectric against a
 * ParkingServer that is started before each test and stopped after it, with a session logged in
 * right after the server starts. Unpaid stays are made through AppProvider by owe. It enters and
 * removes a car on space 101 and moves the server clock between the two. merge turns such stays
 * into a payment, whose result is round-tripped through Gson into a PaymentResponse. Screens are
 * driven with real touch events and clicks, and waitFor polls while advancing the main looper's
 * virtual clock so that delayed posts and server callbacks are delivered. Outcomes are read from
 * list adapters, started intents, toasts, PrintUtil log entries and server state.
 */
package pr.platerecognization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pr.platerecognization.TestSupport.call;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.briritor.pr.platerecognization.R;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.kingja.mylibrary.adapter.recyclerview.BaseRecyclerAdapter;
import com.kingja.mylibrary.util.GsonUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import parkingserver.ParkingServer;
import pr.platerecognization.model.PaymentResponse;
import pr.platerecognization.model.PerformanceEntity;

/** Arrears search and merge, the payment lists, cash collection and the payment QR code. */
@RunWith(RobolectricTestRunner.class)
public class ArrearsJobsTest {
    /**
     * Application context handed to every AppProvider call that the tests make directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced in each setUp; its state() lets tests move the server clock and look up stored
     * pictures.
     */
    private ParkingServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login("zhangsan", "123456");
    }

    @After
    public void stopServer() {
        // JUnit runs @After even when a test fails, so each server is stopped before the next test
        // starts its own.
        server.stop();
    }

    /** Leaves n unpaid stays of 5 yuan for the plate; the first has an entry picture. */
    private void owe(String carNum, int n) {
        // Each pass yields one stay: entry, then 30 minutes on the server clock, then leave, so n
        // = 12 gives 12 stays.
        for (int i = 0; i < n; i++) {
            // Only stay 0 carries a picture, so one listed row opens a preview and another does
            // not.
            String picture = i == 0 ? "data:image/jpeg;base64,/9j/4AAQ" : "";
            call(a -> AppProvider.addInCarNum(app, "101", carNum, picture, a));
            server.state().advance(Duration.ofMinutes(30));
            call(a -> AppProvider.doLeave(app, "101", false, a));
        }
    }

    /** Merges n new unpaid stays of the plate into a payment, as the server gives it. */
    private PaymentResponse merge(String carNum, int n) {
        owe(carNum, n);
        // The result arrives as a generic parsed object; serialising it back to JSON and parsing
        // it again maps it onto PaymentResponse fields.
        return GsonUtil.GsonToBean(GsonUtil.GsonString(call(a -> AppProvider.mergeOrder(app, carNum, a)).result),
                PaymentResponse.class);
    }

    private CollectionCodeActivity collect(String payment) {
        // Taking JSON lets tests build partial payments, such as one with an empty remark, and
        // pass them as the data extra like a real payment; setup() runs create, start and resume.
        PaymentResponse data = GsonUtil.GsonToBean(payment, PaymentResponse.class);
        return Robolectric.buildActivity(CollectionCodeActivity.class,
                new Intent(app, CollectionCodeActivity.class).putExtra("data", data)).setup().get();
    }

    /** Idles the main looper, letting its clock run, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        TestSupport.idleUntil(() -> {
            // Each poll moves virtual time on by 100 ms, so work posted with a delay, not only
            // work already due, runs before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static void touch(View view, float x, float y) {
        // Both events share one uptime base, and the up event is stamped 50 ms after the down, so
        // the pair reads as a tap at a single point.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Types the plate on the plate keyboard that the field's first touch opens. */
    private static void typePlate(Activity screen, String plate) {
        // A touch near the field's top-left corner is enough to open the keyboard.
        touch(screen.findViewById(R.id.etCarLicense), 1, 1);
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The keyboard layer is taken as the content view's last child, and the KeyboardView as
        // that layer's first child; if the keyboard did not open, this cast or lookup fails.
        KeyboardView keys = (KeyboardView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        // Code points, not chars, so each plate character, the province character included, is
        // matched against one key code.
        for (int c : plate.codePoints().toArray()) {
            for (Keyboard.Key key : keys.getKeyboard().getKeys()) {
                // A key matches on its first code only, and a character with no key is skipped
                // silently; the callers catch that by asserting the field text afterwards.
                if (key.codes[0] == c) {
                    // Tapping the key's centre in keyboard coordinates lets KeyboardView resolve
                    // the key as it would for a user tap.
                    touch(keys, key.x + key.width / 2f, key.y + key.height / 2f);
                    break;
                }
            }
        }
    }

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and idling binds and lays out the row; without it
        // findViewHolderForAdapterPosition returns null for an off-screen row and itemView throws.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Looks up through the decor view so the helper works on any activity's window.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String id(RecyclerView list, int position) {
        // The arrears adapter holds PerformanceEntity items, and merged stays are compared by
        // their server id.
        return ((PerformanceEntity) ((BaseRecyclerAdapter) list.getAdapter()).getItem(position)).getId();
    }

    @Test
    public void arrearsSearchCheckAndMerge() {
        // Twelve stays exceed the first page of ten, so load-more has something to add.
        owe("浙A12345", 12);
        // A screen with an empty plate field closes itself when the operation button is pressed.
        ArrearsActivity closed = Robolectric.setupActivity(ArrearsActivity.class);
        closed.findViewById(R.id.tvOperation).performClick();
        assertTrue(closed.isFinishing());

        ArrearsActivity screen = Robolectric.setupActivity(ArrearsActivity.class);
        typePlate(screen, "浙A12345");
        assertEquals("浙A12345", text(screen, R.id.etCarLicense));
        screen.findViewById(R.id.tvOperation).performClick();
        RecyclerView list = screen.findViewById(R.id.baseRecyclerView);
        SmartRefreshLayout pull = screen.findViewById(R.id.baseRefreshLayout);
        // The search loads a first page of 10, and load-more then adds the other 2, making 12.
        waitFor(() -> count(list) == 10);
        pull.autoLoadMore();
        waitFor(() -> count(list) == 12);
        // One second of looper time lets the refresh layout finish its load-more before the next
        // search is issued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Searching again resets the list to the first page, so the count falls back from 12 to
        // 10.
        screen.findViewById(R.id.tvOperation).performClick();
        waitFor(() -> count(list) == 10);
        pull.autoLoadMore();
        waitFor(() -> count(list) == 12);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Pull-to-refresh likewise reloads only the first page.
        pull.autoRefresh();
        waitFor(() -> count(list) == 10);
        // Clicks toggle selection: rows 1, 2, 2 and 3 leave rows 1 and 3 selected, because row 2
        // is clicked on and then off.
        for (int position : new int[]{1, 2, 2, 3}) {
            row(list, position).performClick();
        }
        // Two selected stays at 5 yuan each give the count 2 and the total 10.0 in the summary.
        assertEquals("2笔\n10.0元", text(screen, R.id.tvArrears));
        row(list, 0).findViewById(R.id.tvCheckPicture).performClick();
        Intent picture = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), picture.getComponent().getClassName());
        // The preview path is the server address plus a server path; stripping the address leaves
        // the key under which the server stored the entry picture.
        assertNotNull(server.state().picture(picture.getStringExtra("path").replace(server.address(), "")));
        row(list, 1).findViewById(R.id.tvCheckPicture).performClick();
        // Row 1 has no picture, so clicking its link starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // These are the ids of the two stays that pay-off merges.
        List<String> merged = Arrays.asList(id(list, 1), id(list, 3));

        screen.findViewById(R.id.tvPayOff).performClick();
        // Pay-off is asynchronous, and the screen finishes with RESULT_OK once the merge returns.
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The first item on page 1 of payment list "1" is expected to be the payment just made,
        // holding 2 stays worth 10.00.
        Map<?, ?> payment = (Map<?, ?>) ((List<?>) call(a -> AppProvider.loadPaymentList(app, "1", 1, 10, a)).result).get(0);
        assertEquals("浙A12345 2 10.00", payment.get("carNum") + " " + payment.get("count") + " " + payment.get("shouldPay"));

        // Opened with a carNum extra, the screen fills the field and searches by itself, without
        // an operation click.
        ArrearsActivity again = Robolectric.buildActivity(ArrearsActivity.class,
                new Intent(app, ArrearsActivity.class).putExtra("carNum", "浙A12345")).setup().get();
        assertEquals("浙A12345", text(again, R.id.etCarLicense));
        RecyclerView rest = again.findViewById(R.id.baseRecyclerView);
        waitFor(() -> count(rest) == 10);
        // 12 stays less the 2 merged leave 10, exactly one page, and none of these may be a merged
        // id.
        for (int i = 0; i < 10; i++) {
            assertFalse(merged.contains(id(rest, i)));
        }
    }

    @Test
    public void arrearsPayOffMistakes() {
        // Two stays, so both fit on the first page.
        owe("浙B00001", 2);
        ArrearsActivity screen = Robolectric.buildActivity(ArrearsActivity.class,
                new Intent(app, ArrearsActivity.class).putExtra("carNum", "浙B00001")).setup().get();
        RecyclerView list = screen.findViewById(R.id.baseRecyclerView);
        waitFor(() -> count(list) == 2);
        screen.findViewById(R.id.tvPayOff).performClick();
        // With nothing selected, the toast appears at once, before any server call, so no waiting
        // is needed.
        assertEquals("请选择欠费", ShadowToast.getTextOfLatestToast());

        row(list, 0).performClick();
        row(list, 1).performClick();
        // Merging the same stays directly through AppProvider leaves the screen's selection
        // pointing at stays that are no longer unpaid.
        call(a -> AppProvider.mergeOrder(app, "浙B00001", a));
        screen.findViewById(R.id.tvPayOff).performClick();
        // The server refuses the second merge; the screen reports it and stays open.
        waitFor(() -> "没有可合并的欠费".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // A new search finds nothing, since both stays are now merged.
        screen.findViewById(R.id.tvOperation).performClick();
        waitFor(() -> count(list) == 0);
        screen.findViewById(R.id.tvPayOff).performClick();
        // An empty list gets its own toast, different from the empty-selection one.
        assertEquals("暂无欠费", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentListsOpenCollectionAndRefresh() {
        // Twelve payments for one plate, one stay each; the first id is kept so it can be paid in
        // cash.
        String first = merge("浙C12345", 1).getId();
        for (int i = 0; i < 11; i++) {
            merge("浙C12345", 1);
        }
        // Paying the first payment in cash leaves 11 unpaid payments and 1 paid.
        call(a -> AppProvider.loadArrearsForCashPay(app, first, a));
        ActivityController<PaymentActivity> controller = Robolectric.buildActivity(PaymentActivity.class).setup();
        PaymentActivity screen = controller.get();
        ViewPager pager = screen.findViewById(R.id.vpPayment);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        // The pager adapter's first two fragments are the unpaid and paid tabs, and their views
        // exist after setup.
        RecyclerView unpaid = tabs.getItem(0).getView().findViewById(R.id.baseRecyclerView);
        RecyclerView paid = tabs.getItem(1).getView().findViewById(R.id.baseRecyclerView);
        // The unpaid tab shows its first page of 10, and the paid tab its single payment.
        waitFor(() -> count(unpaid) == 10 && count(paid) == 1);
        ((SmartRefreshLayout) tabs.getItem(0).getView().findViewById(R.id.baseRefreshLayout)).autoLoadMore();
        // Load-more adds the eleventh unpaid payment.
        waitFor(() -> count(unpaid) == 11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("待支付", text(row(unpaid, 0), R.id.tvStatus));
        row(unpaid, 0).findViewById(R.id.tvCheckQRCode).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(CollectionCodeActivity.class.getName(), open.getComponent().getClassName());
        // The unpaid row's link passes the payment with status "2", the value unpaid payments
        // carry here.
        assertEquals("2", ((PaymentResponse) open.getSerializableExtra("data")).getStatus());
        pager.setCurrentItem(1);
        assertEquals("已支付", text(row(paid, 0), R.id.tvStatus));
        row(paid, 0).findViewById(R.id.tvCheckQRCode).performClick();
        // The paid tab's only row is the first payment.
        assertEquals(first, ((PaymentResponse) shadowOf(screen).getNextStartedActivity().getSerializableExtra("data")).getId());

        screen.findViewById(R.id.tvArrears).performClick();
        // The arrears screen is started for a result.
        assertEquals(ArrearsActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // A 13th payment is made and paid in cash without the screen's involvement, leaving 11
        // unpaid and 2 paid.
        String latest = merge("浙C12345", 1).getId();
        call(a -> AppProvider.loadArrearsForCashPay(app, latest, a));
        // Pausing and resuming reloads both tabs. The paid list then shows the newest payment at
        // position 0, and the unpaid list drops from 11 loaded rows back to a first page of 10.
        controller.pause().resume();
        waitFor(() -> count(paid) == 2);
        assertEquals(latest, ((PaymentResponse) ((BaseRecyclerAdapter) paid.getAdapter()).getItem(0)).getId());
        assertEquals(10, count(unpaid));

        // after a recreation the restored lists are the ones refreshed
        controller.recreate().pause().resume();
        // Recreation builds new fragments, so the list is looked up again through the new
        // activity's pager.
        RecyclerView shown = ((FragmentPagerAdapter) ((ViewPager) controller.get().findViewById(R.id.vpPayment))
                .getAdapter()).getItem(0).getView().findViewById(R.id.baseRecyclerView);
        waitFor(() -> count(shown) == 10);

        // With the server down, the reload on resume fails.
        server.stop();
        controller.pause().resume();
        // Two shown toasts are taken as the failed reloads having been reported.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        // A failed reload keeps the rows already shown.
        assertEquals(10, count(shown));
    }

    @Test
    public void cashCollectionSettlesAndPrintsReceipt() {
        // Two stays, so the payment totals 10.00.
        PaymentResponse payment = merge("浙D12345", 2);
        // The JSON gives only the id, the unpaid status and the totals; the info text is filled
        // asynchronously, so the test waits for its label.
        CollectionCodeActivity screen = collect("{\"id\":\"" + payment.getId() + "\",\"status\":\"2\","
                + "\"carNum\":\"浙D12345\",\"count\":\"2\",\"money\":\"10.00\",\"shouldPay\":\"10.00\"}");
        waitFor(() -> text(screen, R.id.tvCarPLa).startsWith("车牌号"));
        assertEquals("车牌号：浙D12345\n清缴单号：" + payment.getId() + "\n欠费总金额：10.00\n欠费笔数：2\n优惠支付金额：10.00",
                text(screen, R.id.tvCarPLa));
        // Clearing the log keeps earlier PrintUtil output out of the receipt check.
        ShadowLog.clear();
        screen.findViewById(R.id.btnCommit).performClick();
        waitFor(() -> !ShadowLog.getLogsForTag("PrintUtil").isEmpty());
        // Only INFO entries are receipt lines, and each carries its own trailing newline.
        List<String> printed = ShadowLog.getLogsForTag("PrintUtil").stream().filter(l -> l.type == Log.INFO)
                .map(l -> l.msg).collect(Collectors.toList());
        assertTrue(printed.toString(), printed.containsAll(Arrays.asList("车牌号         浙D12345\n",
                "清缴单号     " + payment.getId() + "\n", "欠费总金额     10.00\n", "欠费笔数     2\n",
                "优惠支付金额     10.00\n", "支付方式     现金\n", "收费员       张三\n")));
        // The screen stays open right after printing and finishes once 1.5 seconds of looper time
        // have passed.
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(screen.isFinishing());

        Object settled = call(a -> AppProvider.loadArrearsInfo(app, payment.getId(), a)).result;
        // A settled payment carries status "0".
        assertEquals("0", ((Map<?, ?>) settled).get("status"));
        // Page 1 of the plate's arrears is empty because both stays went into the settled payment.
        assertEquals(0, ((List<?>) call(a -> AppProvider.loadArrearsData(app, "浙D12345", 1, a)).data().get("list")).size());
        // Opening the settled payment hides the commit button but keeps its place in the layout.
        assertEquals(View.INVISIBLE, collect(GsonUtil.GsonString(settled)).findViewById(R.id.btnCommit).getVisibility());
    }

    @Test
    public void qrTabShowsPaymentCode() throws Exception {
        PaymentResponse payment = merge("浙E12345", 1);
        CollectionCodeActivity screen = collect(GsonUtil.GsonString(payment));
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Selecting the second tab brings up the QR code, whose image is set asynchronously.
        ImageView code = screen.findViewById(R.id.ivCode);
        waitFor(() -> code.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Pixels of value 0 are fully transparent. RGBLuminanceSource ignores alpha and would read
        // them as black, so they are made opaque white to give the decoder a light background.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = pixels[i] == 0 ? 0xffffffff : pixels[i];
        }
        // The QR code's text is the payment's remark.
        assertEquals(payment.getRemark(), new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText());
    }

    @Test
    public void collectionMistakes() {
        PaymentResponse payment = merge("浙F12345", 1);
        // An empty remark yields no QR image at all.
        CollectionCodeActivity screen = collect("{\"id\":\"" + payment.getId() + "\",\"status\":\"2\",\"remark\":\"\"}");
        waitFor(() -> text(screen, R.id.tvCarPLa).startsWith("车牌号"));
        assertNull(((ImageView) screen.findViewById(R.id.ivCode)).getDrawable());

        // Paying in cash through AppProvider leaves this screen holding an already-paid payment.
        call(a -> AppProvider.loadArrearsForCashPay(app, payment.getId(), a));
        ShadowLog.clear();
        screen.findViewById(R.id.btnCommit).performClick();
        // The server's refusal shows as a toast.
        waitFor(() -> "该清缴单已支付".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds later, nothing has been printed and the screen has not closed, unlike after
        // a successful collection.
        assertFalse(screen.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("PrintUtil").isEmpty());

        // leaving while the receipt prints
        ActivityController<CollectionCodeActivity> left = Robolectric.buildActivity(CollectionCodeActivity.class,
                new Intent(app, CollectionCodeActivity.class).putExtra("data", merge("浙F12345", 1))).setup();
        // Another one-stay payment, passed directly as a PaymentResponse.
        left.get().findViewById(R.id.btnCommit).performClick();
        waitFor(() -> !ShadowLog.getLogsForTag("PrintUtil").isEmpty());
        left.pause().stop().destroy();
        // Running two seconds of pending work after destroy exercises the delayed steps against a
        // destroyed activity, and any exception fails the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
