package pr.platerecognization.util;

/**
 * Holds the receipt printer implementation for the whole process. ParkingApplication sets it once
 * at start-up; screens fetch it with getPrintTask() before printing.
 */
public class PrintManager {

    private static volatile PrintManager printManager;
    private IPrintTask mPrintTask;

    private PrintManager() {
    }

    public static PrintManager getInstance() {
        if (printManager == null) {
            synchronized (PrintManager.class) {
                if (printManager == null) {
                    printManager = new PrintManager();
                }
            }
        }
        return printManager;
    }

    /**
     * Replaces the printer implementation used from now on.
     */
    public void setPrintImpl(IPrintTask printTask) {
        mPrintTask = printTask;
    }

    /**
     * The task last given to setPrintImpl, or null if none was set.
     */
    public IPrintTask getPrintTask() {
        return mPrintTask;
    }
}
