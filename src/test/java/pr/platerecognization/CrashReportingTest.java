/*
 * Checks that onCreate installs BuglyCrashHandler as the default uncaught-exception handler. That
 * handler reports a crash through CrashReport and then passes the throwable to the handler
 * installed before it. Bugly is switched off for the report and switched back on in finally.
 */
package pr.platerecognization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pr.platerecognization.util.BuglyCrashHandler;

/** An uncaught exception goes to Bugly and on to the handler that was there before the app's. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportingTest {

    @Test
    public void uncaughtExceptionIsReportedAndHandedOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before onCreate so that the app's handler finds it as the previous one, and
        // the list records what gets passed on.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        ((ParkingApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof BuglyCrashHandler);
        // Bugly answers the report without sending it anywhere
        CrashReport.enableBugly(false);
        try {
            IllegalStateException crash = new IllegalStateException("boom");
            // Java runs the uncaught handler on the dying thread before the thread terminates, so
            // once join returns the handler chain has run.
            Thread worker = new Thread(() -> {
                throw crash;
            });
            worker.start();
            worker.join();
            assertEquals(Collections.singletonList(crash), handedOn);
            // With Bugly off, the report is refused with this log line instead of being posted.
            assertTrue(ShadowLog.getLogsForTag("CrashReport").stream()
                    .anyMatch(log -> log.msg.equals("Can not post crash caught because bugly is disable.")));
        } finally {
            CrashReport.enableBugly(true);
        }
    }
}
