// Stand-in for the Sunmi printer SDK callback com.sunmi.peripheral.printer.InnerResultCallback
// (the answer channel of the Sunmi built-in printer service). The stand-in printer service in
// SunmiPrinterService calls it; there is no real service behind it.
package com.sunmi.peripheral.printer;

import android.os.RemoteException;

/**
 * Answers of the printer service to one call.
 */
public abstract class InnerResultCallback {
    /** Whether the call was carried out. */
    public abstract void onRunResult(boolean isSuccess) throws RemoteException;

    /** A text the call returns. */
    public abstract void onReturnString(String result) throws RemoteException;

    /** The call failed with the given code and message. */
    public abstract void onRaiseException(int code, String msg) throws RemoteException;

    /** Outcome of a print job (0 printed). */
    public abstract void onPrintResult(int code, String msg) throws RemoteException;
}
