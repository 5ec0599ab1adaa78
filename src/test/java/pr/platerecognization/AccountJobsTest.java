/*
 * Robolectric tests that drive the login, server-settings, password and personal screens, and call
 * AppProvider directly, against a ParkingServer running in the test process. A test that needs the
 * server starts its own, and stopServer shuts it down afterwards. Replies arrive asynchronously,
 * so the tests wait with TestSupport.idleUntil, or use TestSupport.call, which returns the reply's
 * data() or its failure text. Assertions read shared app state: the CacheHelper singleton, the
 * token in ParkingApplication, the latest toast and dialog, and the activity each screen started.
 */
package pr.platerecognization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pr.platerecognization.TestSupport.call;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.briritor.pr.platerecognization.R;
import cn.zenteria.mobile.httplibrary.OkHttpUtils;

import com.kingja.mylibrary.util.PreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import okhttp3.Response;
import parkingserver.ParkingServer;
import pr.platerecognization.util.CacheHelper;
import pr.platerecognization.widget.PromptDialog;

/** The account jobs and the calls no screen makes, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final int CLEARED = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This stays null in tests that never start a server, so stopServer skips them.
     */
    private ParkingServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * This checks only the target class and that every expected flag is set; extra flags on the
     * intent are allowed. With flags 0 the mask gives 0, so only the class is checked.
     */
    private static void assertStarted(Class<?> screen, int flags, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(flags, intent.getFlags() & flags);
    }

    @Test
    public void serverSettingsFromLoginLink() throws Exception {
        // The address typed below uses server.port(), the port the server reports, not the 0
        // passed here.
        server = new ParkingServer(0);
        TestSupport.skipPrivacyPrompt();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.tvSettingServer);
        SettingServerActivity settings = Robolectric.buildActivity(SettingServerActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // With the address field empty, confirming is refused with a toast, and the cached address
        // stays "".
        click(settings, R.id.btnConfirmed);
        assertEquals("请输入服务器地址", ShadowToast.getTextOfLatestToast());
        assertEquals("", CacheHelper.getInstance().getServerAddress());

        // The address and the point are cached separately. The final login succeeds only if these
        // settings reach the HTTP client.
        type(settings, R.id.etServerAddress, "localhost:" + server.port());
        type(settings, R.id.etPort, "api");
        click(settings, R.id.btnConfirmed);
        assertTrue(settings.isFinishing());
        assertEquals(server.address(), CacheHelper.getInstance().getServerAddress());
        assertEquals("api", CacheHelper.getInstance().getServerPoint());
        TestSupport.login("zhangsan", "123456");
    }

    @Test
    public void loginStoresSessionAndOpensHome() throws Exception {
        server = TestSupport.startServer();
        TestSupport.skipPrivacyPrompt();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.etUserName, "zhangsan");
        type(login, R.id.etPassword, "wrong");
        click(login, R.id.btnLogin);
        // The wrong password is rejected by the server, not the screen, so the test idles until
        // that reply's toast appears.
        TestSupport.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.etPassword, "123456");
        click(login, R.id.btnLogin);
        TestSupport.idleUntil(login::isFinishing);
        assertStarted(HomeActivity.class, 0, shadowOf(login).getNextStartedActivity());
        // The token the app keeps has to be one the server actually issued.
        assertTrue(server.state().hasToken(ParkingApplication.getToken()));
        assertEquals("张三", CacheHelper.getInstance().getUserResponse().getNickName());
        assertEquals("路侧停车收费凭证", CacheHelper.getInstance().getSystemConfigResponse().getPdaTitle());
    }

    @Test
    public void privacyPromptLinkDeclineAndAgree() {
        LoginActivity first = Robolectric.setupActivity(LoginActivity.class);
        // skipPrivacyPrompt is not called in this test, so the first launch shows the privacy
        // PromptDialog.
        Dialog prompt = ShadowDialog.getLatestDialog();
        TextView message = prompt.findViewById(R.id.tvPromptMessage);
        ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class)[0].onClick(message);
        WebActivity page = Robolectric.buildActivity(WebActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://storage.example/") && url.endsWith(".html"));

        // Declining finishes the login screen and records nothing, so a second launch shows a new
        // prompt. Accepting that prompt dismisses it, keeps the screen open and stores isFirst as
        // false.
        prompt.findViewById(R.id.tvPromptNative).performClick();
        assertTrue(first.isFinishing());
        LoginActivity second = Robolectric.setupActivity(LoginActivity.class);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(prompt, again);
        again.findViewById(R.id.tvPromptPositive).performClick();
        assertFalse(again.isShowing() || second.isFinishing());
        assertFalse(PreferencesUtil.getBoolean(app, "isFirst", true));
    }

    @Test
    public void loginScreenMistakes() {
        TestSupport.skipPrivacyPrompt();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.etUserName, "zhangsan");
        // The screen checks in order: the missing password first, then the missing server address
        // (none is configured here). Starting with auth=false shows its own toast when the screen
        // opens.
        click(login, R.id.btnLogin);
        assertEquals("请输入用户名或密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.etPassword, "123456");
        click(login, R.id.btnLogin);
        assertEquals("请配置服务器地址", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("auth", false)).setup();
        assertEquals("认证失败， 请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordChangeChecksChangesAndLogsOut() throws Exception {
        server = TestSupport.startServer();
        String token = TestSupport.login("lisi", "654321");
        UpdatePasswordActivity screen = Robolectric.setupActivity(UpdatePasswordActivity.class);
        // Each row is old, new and confirm password plus the expected toast. Each row fills one
        // more field, and the last one reaches the server with a wrong old password.
        String[][] tries = {{"", "", "", "请输入旧密码"}, {"654321", "", "", "请输入新密码"},
                {"654321", "abc123", "", "请输入确认密码"}, {"654321", "abc123", "abc12", "新密码和确认密码不一致"},
                {"111111", "abc123", "abc123", "修改密码失败，旧密码错误"}};
        for (String[] t : tries) {
            type(screen, R.id.etOldPassword, t[0]);
            type(screen, R.id.etNewPassword, t[1]);
            type(screen, R.id.etNewPassword1, t[2]);
            click(screen, R.id.btnUpdate);
            TestSupport.idleUntil(() -> t[3].equals(ShadowToast.getTextOfLatestToast()));
        }
        // The loop leaves abc123 in both new-password fields, so only the old password needs
        // retyping.
        type(screen, R.id.etOldPassword, "654321");
        click(screen, R.id.btnUpdate);
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog);
        // The server drops the token before the dialog is tapped. Tapping the positive button then
        // restarts login with a cleared task and an empty token.
        assertFalse(server.state().hasToken(token));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPromptPositive).performClick();
        assertStarted(LoginActivity.class, CLEARED, shadowOf(screen).getNextStartedActivity());
        assertEquals("", ParkingApplication.getToken());

        // After the change, the new password logs in and the old one is refused.
        TestSupport.login("lisi", "abc123");
        assertEquals("用户名或密码错误", call(a -> AppProvider.doLogin(app, "lisi", "654321", a)).failure);
    }

    /** Logs out from PersonalActivity's button and its confirmation; returns the screen it opened. */
    private Intent logoutFromPersonalScreen() {
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class,
                new Intent(app, PersonalActivity.class).putExtra("parkingId", "1")).setup().get();
        click(personal, R.id.tvLogout);
        // The logout confirmation is an AlertDialog, not a PromptDialog, so the shadow
        // AlertDialog's positive button is used.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(personal::isFinishing);
        assertEquals("", ParkingApplication.getToken());
        return shadowOf(personal).getNextStartedActivity();
    }

    @Test
    public void logoutEndsSessionAlsoWhenServerFails() throws Exception {
        server = TestSupport.startServer();
        String token = TestSupport.login("zhangsan", "123456");
        assertStarted(LoginActivity.class, CLEARED, logoutFromPersonalScreen());
        assertFalse(server.state().hasToken(token));

        TestSupport.login("zhangsan", "123456");
        // With the server stopped, logout still clears the local token and returns to login with a
        // cleared task.
        server.stop();
        assertStarted(LoginActivity.class, CLEARED, logoutFromPersonalScreen());
    }

    @Test
    public void headRequestReachesServer() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login("zhangsan", "123456");
        Map<String, Object> stay = call(a -> AppProvider.addInCarNum(app, "102", "浙A12345",
                "data:image/jpeg;base64,/9j/AAEC", a)).data();
        // inPicture is a path, so it is appended to the server address to form the picture's URL.
        String picture = server.address() + stay.get("inPicture");
        // A HEAD request returns the status and headers with no body. The extra w parameter still
        // finds the picture, while an unknown path returns 404.
        try (Response found = OkHttpUtils.head().url(picture).addParams("w", "100").build().execute();
             Response missing = OkHttpUtils.head().url(picture + "x").build().execute()) {
            assertEquals(200, found.code());
            assertEquals("image/jpeg", found.header("Content-Type"));
            assertEquals("6", found.header("Content-Length"));
            assertEquals(404, missing.code());
        }
    }

    @Test
    public void pushDeviceTokenAndMergeOrderWorkOnServer() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login("zhangsan", "123456");
        // A null failure means the call succeeded. The following person-info call shows the pushed
        // id added to the list.
        assertEquals(null, call(a -> AppProvider.pushDeviceToken(app, "3", a)).failure);
        assertEquals(Arrays.asList("1", "3"), call(a -> AppProvider.loadPersonInfo(app, a)).data().get("sealIds"));

        call(a -> AppProvider.addInCarNum(app, "101", "浙A12345", "", a));
        // The test moves the server's clock forward 100 minutes so that leaving leaves a charge to
        // merge. The three payment fields are joined into one string so a single comparison checks
        // them all.
        server.state().advance(Duration.ofMinutes(100));
        call(a -> AppProvider.doLeave(app, "101", false, a));
        Map<String, Object> payment = call(a -> AppProvider.mergeOrder(app, "浙A12345", a)).data();
        assertEquals("1/10.00/2", payment.get("count") + "/" + payment.get("shouldPay") + "/" + payment.get("status"));
        // The first merge used up the arrears, so a second merge for the same plate fails.
        assertEquals("没有可合并的欠费", call(a -> AppProvider.mergeOrder(app, "浙A12345", a)).failure);
    }

    @Test
    public void serverRefusesMissingTokenAndUnknownIds() throws Exception {
        server = TestSupport.startServer();
        // With no login, the failure also makes the app start LoginActivity itself. The extra's
        // default of true means the check fails if auth=false was not set.
        assertEquals("认证失败，请重新登录", call(a -> AppProvider.loadPersonInfo(app, a)).failure);
        Intent relogin = shadowOf(app).getNextStartedActivity();
        assertStarted(LoginActivity.class, CLEARED, relogin);
        assertFalse(relogin.getBooleanExtra("auth", true));

        TestSupport.login("zhangsan", "123456");
        // An unknown parking id is refused with the server's message.
        assertEquals("车场不存在：99", call(a -> AppProvider.pushDeviceToken(app, "99", a)).failure);
    }
}
