/*
 * Keeps two counters, count and time, in the RECOG_TIME preferences and converts ints to and from
 * 4-byte big-endian arrays. It also reads and writes a recognition time as decimal text through
 * ReconService's "RecogTime" data item. Each preference write uses commit, so the new value is
 * saved before the method returns.
 */
package com.ice.util_jar;

import android.content.Context;
import android.content.SharedPreferences;

import com.ice.iceplate.ReconService;

public class Util {
    /**
     * 判断是不是首次打开
     */
    public static int isFirst(Context ctx) {
        // Each call raises the stored count by one and returns the new value, so the first call
        // returns 1.
        SharedPreferences sp = ctx.getSharedPreferences("RECOG_TIME", Context.MODE_PRIVATE);
        int times = sp.getInt("count", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("count", times + 1);
        editor.commit();
        return times + 1;
    }

    /**
     * 获取识别时间
     */
    public static int getRecogTime(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("RECOG_TIME", Context.MODE_PRIVATE);
        int time = sp.getInt("time", 0);
        return time;
    }

    /**
     * 设置识别时间
     */
    public static void setRecogTime(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("RECOG_TIME", Context.MODE_PRIVATE);
        // If no time is stored it reads as 0, so the first call stores 1.
        int times = getRecogTime(ctx);
        times += 1;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("time", times);
        editor.commit();
    }

    public static byte[] intToBytes2(int value) {
        int len = 4;
        byte[] b = new byte[len];
        for (int i = 0; i < 4; i++) {
            // The highest 8 bits go into byte 0, so 258 becomes {0, 0, 1, 2}.
            b[i] = (byte) (value >> 8 * (len - i - 1));
        }
        return b;
    }

    public static int byteToInt2(byte[] b) {
        int value = 0;
        for (int i = 0; i < b.length; i++) {
            // The 0xFF mask stops a negative byte from sign-extending, so {0, 0, 1, -1} gives 256
            // + 255 = 511.
            value = value << 8 | b[i] & 0x000000FF;
        }
        return value;
    }

    public static int getTimeFormNet() {
        int rlt = 0;
        int[] maxdatasize = new int[1];
        maxdatasize[0] = 1024;
        byte[] output = new byte[maxdatasize[0]];
        rlt = ReconService
                .getDataItem("RecogTime", output, maxdatasize);

        if (rlt != 0) {

            return -1;
        } else {
            byte[] dataStr = new byte[maxdatasize[0]];
            // After the call, the first maxdatasize[0] bytes are decoded as text. Empty text
            // counts as 0, and parseInt throws if the text is not a number.
            System.arraycopy(output, 0, dataStr, 0, maxdatasize[0]);

            String temp = new String(dataStr);
            if (temp.equals("")||temp.equals(null)) {
                temp = "0";
            }
            return Integer.parseInt(temp);
        }
    }
    public static int setTimeToNet(int time) {
        int result = 0;
        // The time is sent as decimal text, so 42 becomes the two bytes of "42".
        String str = time + "";
        byte[] tempObj = str.getBytes();
        result = ReconService.setDataItem(
                "RecogTime", tempObj,
                tempObj.length);
        return result;
    }
}
