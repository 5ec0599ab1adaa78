/*
 * JNI bridge to the native recognition and licensing libraries, which are loaded once when the
 * class is first used. The engine is driven through a long handle: create, init, process, fetch
 * results, and release. IceVlprAuth's Java overload chooses the license mode and storage path
 * before calling the native check.
 */
package com.ice.iceplate;

import android.content.Context;
import android.util.Log;

import com.ice.entity.IceVlprInitParas;
import com.ice.entity.IceVlprProcParas;
import com.ice.entity.IceVlprRults;
import com.ice.entity.IceYUV422pImages;
import com.ice.util_jar.Mode;
import com.ice.util_jar.PathUtils;

public class ReconService {
	
	static {  
		Log.i("wu", "开始加载so库!!!!!!!");
        // Both libraries load in a static block, so a missing library fails the first use of this
        // class with an UnsatisfiedLinkError.
        System.loadLibrary("bitanswer-jni");
        System.loadLibrary("icevlprjavaDL");
        Log.i("wu", "已经成功加载so库!!!!!!!"); 
    }
	
	public static native int IceVlprAuth(String path, int id, Context context);
	public native static int IceAutoRelease();
	public native static long IceVlprCreat();
	public native static int IceVlprInit(long IceVlprInterfacePointer, IceVlprInitParas pstInitParas);
	public native static int IceVlprProcess(long IceVlprInterfacePointer, IceYUV422pImages pstInputImages, IceVlprProcParas pstProcParas);
	public native static IceVlprRults IceVlprGetResult(long IceVlprInterfacePointer);
	public native static int IceVlprRelease(long IceVlprInterfacePointer);
	public native static byte[] IceVlprGetVersion(long IceVlprInterfacePointer);

	/**
	 * Mode ids other than 0 and 1 go straight to the native check. Otherwise a TF-card check runs
	 * on the second storage path, or on "" when only one path exists; in that case tfcode[1] is
	 * set to 8192, the same value as the 0x2000 code the activation toast handles. tfcode[0] holds
	 * the TF result, and if it is non-zero the check is retried with the caller's path and id 0.
	 * For example, id 1 with a failing card is retried as id 0.
	 */
	public static int IceVlprAuth(String path, Context context, int [] tfcode) {
		int id = Mode.getMode("mode.lsc", context);
		if (id != 1 && id != 0) {
			return IceVlprAuth(path, id, context);
		} else {
			// 只有一个存储路径时视为未检查到TF卡
			String[] sdcard_paths = PathUtils.getPaths(context);
			int tf = 0;
			if (sdcard_paths.length == 1) {
				tf = IceVlprAuth("", id, context);
				tfcode[1] = 8192;
			} else {
				tf = IceVlprAuth(sdcard_paths[1] + "/", id, context);
				tfcode[1] = 0;
			}
			tfcode[0] = tf;
			if (tf != 0) return IceVlprAuth(path, 0, context);
				
			return tf;
		}
	}
	
	public static native int setDataItem(String path, byte[] userData, int len);
	public static native int getDataSN(byte[] path);
	public static native int getDataItem(String path, byte[] userData, int[] len);
	public static native int removeDataItem(String path);
}
