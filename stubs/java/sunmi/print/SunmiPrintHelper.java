// Stand-in for the Sunmi demo helper sunmi.print.SunmiPrintHelper, which binds the Sunmi built-in
// printer service and wraps a few of its calls (used by SunMiPrintTask). It binds to no real
// service: the stand-in holds a com.sunmi.peripheral.printer.SunmiPrinterService object (which
// writes what it prints to android.util.Log under "SunmiPrinterService").
//
// How the three states SunMiPrintTask checks are reached: initSunmiPrinterService answers at once
// with what this device answers, set by setDeviceAnswer and by default FoundSunmiPrinter
// (the service object is there and sunmiPrinter becomes FoundSunmiPrinter).
//   setDeviceAnswer(NoSunmiPrinter)    - the device has no printer: no service, NoSunmiPrinter.
//   setDeviceAnswer(CheckSunmiPrinter) - the bind does not answer yet: sunmiPrinter stays
//                                        CheckSunmiPrinter until setDeviceAnswer is called again
//                                        with Found/No, which completes the pending bind.
// sunmiPrinter is a public field as in the callers; any other value in it (set by a test) takes
// SunMiPrintTask's last branch, which binds again.
package sunmi.print;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.sunmi.peripheral.printer.SunmiPrinterService;

/**
 * Keeps the printer service binding and the state of the search for the printer.
 */
public class SunmiPrintHelper {
    private static final String TAG = SunmiPrintHelper.class.getSimpleName();

    /** The device has no built-in printer. */
    public static final int NoSunmiPrinter = 0;
    /** The printer service is still being looked for. */
    public static final int CheckSunmiPrinter = 1;
    /** The printer service is bound. */
    public static final int FoundSunmiPrinter = 2;

    /** Paper of the stand-in device's printer: 58 mm. */
    private static final int PAPER_58MM = 1;
    /** Lines fed after a receipt so it clears the cutter. */
    private static final int FEED_LINES = 3;

    private static final SunmiPrintHelper sInstance = new SunmiPrintHelper();
    private static int sDeviceAnswer = FoundSunmiPrinter;

    /** State of the printer search; CheckSunmiPrinter until a bind has answered. */
    public int sunmiPrinter = CheckSunmiPrinter;

    private SunmiPrinterService mService;
    private boolean mBindPending;

    private SunmiPrintHelper() {
    }

    public static SunmiPrintHelper getInstance() {
        return sInstance;
    }

    /**
     * Sets what the device answers to a bind (FoundSunmiPrinter, NoSunmiPrinter or
     * CheckSunmiPrinter for a bind that has not answered yet). A bind that is pending is answered
     * now.
     */
    public static void setDeviceAnswer(int answer) {
        synchronized (sInstance) {
            sDeviceAnswer = answer;
            if (sInstance.mBindPending && answer != CheckSunmiPrinter) {
                sInstance.onBindAnswer(answer);
            }
        }
    }

    /** Binds the printer service; an existing binding is kept. */
    public synchronized void initSunmiPrinterService(Context context) {
        if (mService != null && sunmiPrinter == FoundSunmiPrinter) {
            return;
        }
        Log.d(TAG, "[bind]");
        sunmiPrinter = CheckSunmiPrinter;
        mBindPending = true;
        if (sDeviceAnswer != CheckSunmiPrinter) {
            onBindAnswer(sDeviceAnswer);
        }
    }

    private void onBindAnswer(int answer) {
        mBindPending = false;
        if (answer == FoundSunmiPrinter) {
            if (mService == null) {
                mService = new SunmiPrinterService(PAPER_58MM);
            }
            sunmiPrinter = FoundSunmiPrinter;
            Log.d(TAG, "[printer found]");
        } else {
            mService = null;
            sunmiPrinter = NoSunmiPrinter;
            Log.d(TAG, "[no printer]");
        }
    }

    /** The bound service, or null while none is bound. */
    public synchronized SunmiPrinterService getSunmiPrinterService() {
        return mService;
    }

    /** Resets the printer's settings. */
    public void initPrinter() {
        call("initPrinter", service -> service.printerInit(null));
    }

    /** @param align 0 left, 1 centre, 2 right */
    public void setAlign(int align) {
        call("setAlign", service -> service.setAlignment(align, null));
    }

    /** Feeds the paper past the cutter at the end of a receipt. */
    public void feedPaper() {
        call("feedPaper", service -> service.lineWrap(FEED_LINES, null));
    }

    private interface ServiceCall {
        void on(SunmiPrinterService service) throws RemoteException;
    }

    /** Makes the call on the bound service; with none bound it is logged and left out. */
    private void call(String name, ServiceCall call) {
        SunmiPrinterService service = getSunmiPrinterService();
        if (service == null) {
            Log.w(TAG, "[" + name + ": no printer service]");
            return;
        }
        try {
            call.on(service);
        } catch (RemoteException e) {
            Log.w(TAG, name + " failed", e);
        }
    }
}
