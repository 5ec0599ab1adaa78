/*
 * Printer contract for receipts. In UrovoPrintTask, initPrint must run first and create the
 * printer before any doPrint call, and releasePrint closes it when done.
 */
package pr.platerecognization.util;

import android.content.Context;
import android.graphics.Bitmap;

import pr.platerecognization.model.ArrearsInfoResponse;
import pr.platerecognization.model.SpaceResponse;

public interface IPrintTask {
    public void initPrint(Context context);

    public void doPrint(String allText, Bitmap bmChoose, final SpaceResponse response);

    public void releasePrint();

    public void doPrintArrears(final ArrearsInfoResponse response);

    public void doPrintCashLeave(final SpaceResponse response);

    String getDeviceName();
}
