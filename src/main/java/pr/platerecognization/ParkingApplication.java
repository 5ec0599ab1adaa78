/*
 * Process-wide setup at launch. It installs a shared OkHttp client with retry on connection
 * failure and 30-second connect and read timeouts. It then selects HighVoltagePrintTask as the
 * print implementation and wraps the current default uncaught-exception handler in
 * BuglyCrashHandler. The two static fields are app-wide state that any screen can read.
 */
package pr.platerecognization;

import cn.zenteria.mobile.httplibrary.OkHttpUtils;

import com.kingja.mylibrary.BaseApplication;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import pr.platerecognization.model.ParkingResponse;
import pr.platerecognization.print.HighVoltagePrintTask;
import pr.platerecognization.util.BuglyCrashHandler;
import pr.platerecognization.util.PrintManager;

public class ParkingApplication extends BaseApplication {

    public static ParkingResponse currentParkingResponse;
    public static boolean isSunMi;

    @Override
    public void onCreate() {
        super.onCreate();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
        //设置高压打印机
        PrintManager.getInstance().setPrintImpl(new HighVoltagePrintTask());
        try {
            // The previous default handler is passed to BuglyCrashHandler. Any exception thrown
            // while installing it is swallowed, so startup continues.
            Thread.setDefaultUncaughtExceptionHandler(new BuglyCrashHandler(this, Thread.getDefaultUncaughtExceptionHandler()));
        } catch (Exception e) {
        }
    }
}
