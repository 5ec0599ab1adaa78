package pr.platerecognization;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.kingja.mylibrary.http.callback.OnJsonCallBack;
import com.kingja.mylibrary.util.GsonUtil;
import com.kingja.mylibrary.util.PreferencesUtil;

import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import parkingserver.ParkingServer;
import pr.platerecognization.model.UserResponse;
import pr.platerecognization.util.CacheHelper;

/** Shared by the job tests: waiting for answers, the stand-in server, a login. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Idles the main looper until the condition holds; fails after about 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the stand-in server on a free port and points the app at it as SettingServerActivity does. */
    public static ParkingServer startServer() throws Exception {
        ParkingServer server = new ParkingServer(0);
        CacheHelper.getInstance().putServerAddress(server.address());
        CacheHelper.getInstance().putServerPoint("");
        return server;
    }

    /** Marks the privacy prompt as answered, so the login screen opens without it. */
    public static void skipPrivacyPrompt() {
        PreferencesUtil.putBoolean(ParkingApplication.getContext(), "isFirst", false);
    }

    /** Logs in through AppProvider and stores the token and user as LoginActivity does. */
    public static String login(String userName, String password) {
        Answer answer = call(a -> AppProvider.doLogin(ParkingApplication.getContext(), userName, password, a));
        Map<String, Object> data = answer.data();
        if (data == null) {
            throw new AssertionError("login failed: " + answer.failure);
        }
        ParkingApplication.putToken((String) data.get("token"));
        CacheHelper.getInstance().putUserInfo(
                GsonUtil.GsonToBean(GsonUtil.GsonString(data.get("user")), UserResponse.class));
        return (String) data.get("token");
    }

    /** Makes an AppProvider call with an {@link Answer} and waits for it, e.g. {@code call(a -> AppProvider.logout(ctx, a))}. */
    public static Answer call(Consumer<Answer> request) {
        Answer answer = new Answer();
        request.accept(answer);
        return answer.await();
    }

    /**
     * Keeps an AppProvider answer: the data in Gson's plain form (maps, lists, numbers as Double),
     * or the message of onFailed/onError.
     */
    public static class Answer extends OnJsonCallBack<Object> {
        public Object result;
        public String failure;
        private boolean done;

        @Override
        public void onResult(Object result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onFailed(String message) {
            failure = message;
            done = true;
        }

        @Override
        public void onError(String message) {
            failure = message;
            done = true;
        }

        public Answer await() {
            idleUntil(() -> done);
            return this;
        }

        @SuppressWarnings("unchecked")
        public Map<String, Object> data() {
            return (Map<String, Object>) result;
        }
    }
}
