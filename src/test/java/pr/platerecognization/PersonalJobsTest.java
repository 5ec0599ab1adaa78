/*
 * Exercises the personal centre and the screens it leads to: push-receive lot selection, three
 * message tabs, paged performance lists and print size settings. Each test runs against a test
 * server started for it. Before each test the server clock is moved to nine o'clock today, so
 * short stays fall within today and this month, and then the first account logs in. Data is
 * produced through AppProvider calls wrapped in TestSupport.call. Screens are opened with
 * Robolectric and polled with idleUntil because their loads finish asynchronously.
 */
package pr.platerecognization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pr.platerecognization.TestSupport.call;
import static pr.platerecognization.TestSupport.idleUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.briritor.pr.platerecognization.R;

import com.kingja.mylibrary.model.EventData;
import com.kingja.mylibrary.util.PreferencesUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import parkingserver.ParkingServer;
import pr.platerecognization.print.HighVoltagePrintTask;
import pr.platerecognization.util.PrintManager;

/** Personal centre, push-receive lots, messages, performance and print size, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ParkingServer server;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        // The duration is negative when run after nine; for example, at 14:30 it is minus 5h30m.
        server.state().advance(Duration.between(LocalDateTime.now(), LocalDate.now().atTime(9, 0)));
        TestSupport.login("zhangsan", "123456");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * A null extra skips putExtra, so the screen sees no key at all; PerformanceActivity then
     * picks its default title.
     */
    private static <T extends Activity> T open(Class<T> screen, String key, String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extra != null) {
            intent.putExtra(key, extra);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The row must already be laid out, since findViewHolderForAdapterPosition returns null for a
     * position without a bound holder.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the next activity the click started, or null when it started none, which the
     * signed-in case relies on.
     */
    private static Intent click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Creates a stay with no picture, moves the server clock by the given minutes, and ends it,
     * with cash passed straight to doLeave.
     */
    private void stay(String space, String plate, int minutes, boolean cash) {
        call(a -> AppProvider.addInCarNum(ctx, space, plate, "", a));
        server.state().advance(Duration.ofMinutes(minutes));
        call(a -> AppProvider.doLeave(ctx, space, cash, a));
    }

    /**
     * Opens for lot 1 and waits until the sign button's text is filled, which marks the personal
     * info load as done.
     */
    private PersonalActivity personal() {
        PersonalActivity screen = open(PersonalActivity.class, "parkingId", "1");
        idleUntil(() -> !text(screen.getWindow().getDecorView(), R.id.tvSign).isEmpty());
        return screen;
    }

    /**
     * Reads the account's push-receive ids fresh from the server to check what the lot screen
     * saved.
     */
    private Object sealIds() {
        return call(a -> AppProvider.loadPersonInfo(ctx, a)).data().get("sealIds");
    }

    @Test
    public void personalCentre() {
        // Two 30 minute stays, one ended with cash false and one with cash true; the header then
        // reads 2 stays and 5.00 in both money fields.
        stay("101", "浙A12345", 30, false);
        stay("102", "浙B54321", 30, true);
        // Overrides only the device name; without this override, the other test sees the print
        // setting row hidden.
        PrintManager.getInstance().setPrintImpl(new HighVoltagePrintTask() {
            @Override
            public String getDeviceName() {
                return "SunMi";
            }
        });
        PersonalActivity screen = personal();
        View root = screen.getWindow().getDecorView();
        assertEquals("张三 13800000001 2 5.00 5.00 签到", text(root, R.id.tvUserName) + " " + text(root, R.id.tvUserPhone)
                + " " + text(root, R.id.tvStopCar) + " " + text(root, R.id.tvInCome) + " " + text(root, R.id.tvOutCome)
                + " " + text(root, R.id.tvSign));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutPrintSetting).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutPushContent).getVisibility());

        // Parallel arrays: each row's click must start the screen at the same index.
        int[] rows = {R.id.layoutMessage, R.id.layoutPayment, R.id.layoutUpdatePwd, R.id.layoutAgreet, R.id.layoutPerformance};
        Class<?>[] screens = {MessageListActivity.class, PaymentActivity.class, UpdatePasswordActivity.class,
                WebActivity.class, PerformanceActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), click(screen, rows[i]).getComponent().getClassName());
        }
        // The two month rows differ only in the remark extra the performance screen reads to
        // choose its month.
        assertEquals("2", click(screen, R.id.layoutPerformanceThisMonth).getStringExtra("remark"));
        assertEquals("3", click(screen, R.id.layoutPerformanceLastMonth).getStringExtra("remark"));
        // The printer row opens the system settings app.
        assertEquals("com.android.settings.Settings", click(screen, R.id.layoutPrint).getComponent().getClassName());
        assertEquals(PrintSettingActivity.class.getName(), click(screen, R.id.layoutPrintSetting).getComponent().getClassName());
        // Before signing in, the sign button starts SigninActivity with the same lot id the screen
        // was opened with.
        Intent sign = click(screen, R.id.tvSign);
        assertEquals(SigninActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals("1", sign.getStringExtra("parkingId"));

        // Signs in on the server directly and posts the sign-in event the screen listens for, so
        // it refreshes without being reopened.
        call(a -> AppProvider.doSign(ctx, "1", "120.1338,30.2781", a));
        EventBus.getDefault().post(new EventData(Constant.EVENTCODE_SIGNIN));
        idleUntil(() -> text(root, R.id.tvSign).equals("已签到"));
        // Once signed in, the sign button starts nothing.
        assertNull(click(screen, R.id.tvSign));
    }

    /**
     * One flag per adapter item telling whether its check mark shows; every row must be laid out.
     */
    private static List<Boolean> checked(RecyclerView list) {
        List<Boolean> checked = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            checked.add(row(list, i).findViewById(R.id.ivParkingChecked).getVisibility() == View.VISIBLE);
        }
        return checked;
    }

    /**
     * Waits for the three lots the server lists.
     */
    private static RecyclerView lots(Intent intent) {
        RecyclerView list = Robolectric.buildActivity(SelectParkingReceiverActivity.class, intent).setup().get().findViewById(R.id.rvParkings);
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        return list;
    }

    @Test
    public void pushReceiveLots() {
        // Opened from the personal centre, the lot screen starts with the account's stored lots,
        // so only the first row is checked.
        RecyclerView list = lots(click(personal(), R.id.layoutPushMessage));
        assertEquals(Arrays.asList(true, false, false), checked(list));
        // Each click saves at once; rows 0 and 1 map to lots 1 and 2 on the server, while row 2's
        // click leaves it unchecked.
        row(list, 1).performClick();
        row(list, 2).performClick();
        idleUntil(() -> checked(list).equals(Arrays.asList(true, true, false)));
        assertEquals(Arrays.asList("1", "2"), sealIds());
        // Unchecking row 0 removes lot 1 and leaves only lot 2 stored.
        row(list, 0).performClick();
        idleUntil(() -> checked(list).equals(Arrays.asList(false, true, false)));
        assertEquals(Arrays.asList("2"), sealIds());
    }

    @Test
    public void noSealIdsNoSunMiAndRefusedLots() {
        // The second account has no stays and no push lots, and without the name override the
        // print row is hidden while the spacer shows.
        TestSupport.login("lisi", "654321");
        PersonalActivity screen = personal();
        assertEquals("0", text(screen.getWindow().getDecorView(), R.id.tvStopCar));
        assertEquals(View.GONE, screen.findViewById(R.id.layoutPrintSetting).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layoutPushContent).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.vSPaceView).getVisibility());

        // The data extra presets the selection to an id 9 the server rejects, so the save from a
        // row click fails with that message and nothing is stored.
        RecyclerView list = lots(new Intent(ctx, SelectParkingReceiverActivity.class)
                .putStringArrayListExtra("data", new ArrayList<>(Arrays.asList("9"))));
        row(list, 0).performClick();
        idleUntil(() -> "车场不存在：9".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(new ArrayList<>(), sealIds());
        row(list, 1).performClick();
        // A second refused save raises the toast count to 2.
        idleUntil(() -> ShadowToast.shownToastCount() == 2);
    }

    /** The list of the pager's tab, once it holds the count of rows. */
    private static RecyclerView tab(Activity screen, int pager, int position, int rows) {
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // so the tab's fragment is found by that tag.
        RecyclerView list = ((AppCompatActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager + ":" + position).getView().findViewById(R.id.baseRecyclerView);
        idleUntil(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    private static int icon(RecyclerView list, int position) {
        // Compares icons by the resource id the row's drawable was created from.
        return shadowOf(((ImageView) row(list, position).findViewById(R.id.ivMessageIsIn)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void messagesInThreeTabs() {
        // One short stay gives an in and an out message for one plate; the sensor call on 101 adds
        // the newest row, an in message at A01 with no plate, shown as unknown.
        stay("201", "浙A12345", 1, false);
        server.state().sensor("101", "0");
        MessageListActivity screen = open(MessageListActivity.class, null, null);
        // The first tab holds all 3 messages, tab 1 holds 2 and tab 2 holds 1.
        RecyclerView all = tab(screen, R.id.vpMessage, 0, 3);
        assertEquals(R.mipmap.icon_in, icon(all, 0));
        assertEquals("车牌号码：未知", text(row(all, 0), R.id.tvCarLicense));
        assertEquals("泊车位置：A01", text(row(all, 0), R.id.tvParkingIndex));
        assertEquals("车场名称：文三路路侧停车场", text(row(all, 0), R.id.tvParkingName));
        assertTrue(text(row(all, 0), R.id.tvParkingTime).startsWith("入场时间：" + LocalDate.now()));
        assertEquals(R.mipmap.icon_out, icon(all, 1));
        assertEquals("车牌号码：浙A12345", text(row(all, 1), R.id.tvCarLicense));
        assertTrue(text(row(all, 1), R.id.tvParkingTime).startsWith("出场时间："));
        assertEquals("车牌号码：浙A12345", text(row(tab(screen, R.id.vpMessage, 1, 2), 1), R.id.tvCarLicense));
        assertEquals(R.mipmap.icon_out, icon(tab(screen, R.id.vpMessage, 2, 1), 0));
    }

    /** Lets a pull's animation start, waits for the rows and lets the animation end. */
    private static void loaded(RecyclerView list, int rows) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idleUntil(() -> list.getAdapter().getItemCount() == rows);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void performancePagedWithSummary() {
        for (int i = 0; i < 11; i++) {
            // Eleven 20 minute stays with cash on even i (0, 2 … 10, six of them) plus a free 1
            // minute stay give 12 stays: 11×5.00 = 55.00 due and 6×5.00 = 30.00 paid.
            stay("101", "浙A1000" + i, 20, i % 2 == 0);
        }
        stay("102", "浙B20000", 1, false);
        PerformanceActivity screen = open(PerformanceActivity.class, "remark", PersonalActivity.REMARK_THISMONTH);
        assertEquals("本月业绩", screen.getTitle());
        // The first page holds 11 rows, the summary row plus 10 stays.
        RecyclerView all = tab(screen, R.id.vpPerformance, 0, 11);
        assertEquals("12 30.00 55.00", text(row(all, 0), R.id.tvTotal) + " " + text(row(all, 0), R.id.tvSums)
                + " " + text(row(all, 0), R.id.tvShouldSums));
        assertEquals("浙B20000 免费停车", text(row(all, 1), R.id.tvCarLicense) + " " + text(row(all, 1), R.id.tvPayStatus));
        assertEquals("已支付 停车时间：00:20:00", text(row(all, 2), R.id.tvPayStatus) + " " + text(row(all, 2), R.id.tvParkingTime));
        // The list's parent is the refresh layout, whose autoLoadMore returns whether it started a
        // load.
        SmartRefreshLayout more = (SmartRefreshLayout) all.getParent();
        assertTrue(more.autoLoadMore());
        // The second page adds the last 2 stays for 13 rows, after which there is nothing left to
        // load.
        loaded(all, 13);
        assertFalse(more.autoLoadMore());
        // After one more free stay, a refresh drops back to the first page of 11 rows, and the
        // next page now adds 3, making 14.
        stay("102", "浙B20001", 1, false);
        assertTrue(more.autoRefresh());
        loaded(all, 11);
        assertTrue(more.autoLoadMore());
        loaded(all, 14);
        // The unpaid tab sums the 5 odd-numbered stays ended without cash: a summary row plus 5
        // rows.
        RecyclerView unpaid = tab(screen, R.id.vpPerformance, 4, 6);
        assertEquals("5 未支付", text(row(unpaid, 0), R.id.tvTotal) + " " + text(row(unpaid, 1), R.id.tvPayStatus));
        // The tab at position 2 shows the 6 cash stays plus its summary, and the tab at position 1
        // shows only a summary.
        tab(screen, R.id.vpPerformance, 2, 7);
        tab(screen, R.id.vpPerformance, 1, 1);

        // With no remark the title falls back to today's.
        assertEquals("今日业绩", open(PerformanceActivity.class, null, null).getTitle());
        PerformanceActivity lastMonth = open(PerformanceActivity.class, "remark", PersonalActivity.REMARK_LASTMONTH);
        assertEquals("上月业绩", lastMonth.getTitle());
        // Last month holds only a summary row with total 0, and loading more is refused.
        RecyclerView none = tab(lastMonth, R.id.vpPerformance, 0, 1);
        assertEquals("0", text(row(none, 0), R.id.tvTotal));
        assertFalse(((SmartRefreshLayout) none.getParent()).autoLoadMore());
    }

    private static int pageSize() {
        // Gives -1 while nothing has been saved, which the bad-input test relies on.
        return PreferencesUtil.getInt(RuntimeEnvironment.getApplication(), "printPageSize", -1);
    }

    /** Picks the row (and types the size), saves, and tells whether the screen closed. */
    private static boolean save(PrintSettingActivity screen, int row, String custom) {
        // The screen closes only on a successful save, so isFinishing reports whether the value
        // was stored.
        screen.findViewById(row).performClick();
        if (custom != null) {
            ((EditText) screen.findViewById(R.id.etPageSize)).setText(custom);
        }
        screen.findViewById(R.id.btnSave).performClick();
        return screen.isFinishing();
    }

    @Test
    public void printSizeStoredAndShownAgain() {
        PrintSettingActivity screen = open(PrintSettingActivity.class, null, null);
        // The default selects the 90 option and keeps the custom field disabled.
        assertTrue(screen.findViewById(R.id.iv90).isSelected() && !screen.findViewById(R.id.etPageSize).isEnabled());
        // The 120 option stores 1, the 90 option stores 0 and a custom size stores the typed
        // number; each value is read back and shown again when the screen reopens.
        assertTrue(save(screen, R.id.layout120, null));
        assertEquals(1, pageSize());
        assertTrue(open(PrintSettingActivity.class, null, null).findViewById(R.id.iv120).isSelected());
        assertTrue(save(open(PrintSettingActivity.class, null, null), R.id.layoutCustom, "100"));
        assertEquals(100, pageSize());
        screen = open(PrintSettingActivity.class, null, null);
        assertTrue(screen.findViewById(R.id.ivCustom).isSelected() && screen.findViewById(R.id.etPageSize).isEnabled());
        assertEquals("100", text(screen.getWindow().getDecorView(), R.id.etPageSize));
        assertTrue(save(screen, R.id.layout90, null));
        assertEquals(0, pageSize());
        assertTrue(open(PrintSettingActivity.class, null, null).findViewById(R.id.iv90).isSelected());
    }

    @Test
    public void badCustomPrintSizeNotSaved() {
        PrintSettingActivity screen = open(PrintSettingActivity.class, null, null);
        // The inputs 05, 12a and an empty field are all rejected; the screen stays open and the
        // stored size stays at -1.
        assertFalse(save(screen, R.id.layoutCustom, "05"));
        assertEquals("输入正确的尺寸", ShadowToast.getTextOfLatestToast());
        assertFalse(save(screen, R.id.layoutCustom, "12a"));
        assertFalse(save(screen, R.id.layoutCustom, ""));
        assertEquals(-1, pageSize());
    }
}
