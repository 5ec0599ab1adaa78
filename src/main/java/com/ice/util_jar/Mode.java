/*
 * Reads the asset mode.lsc, shifts its characters back into JSON text and maps the "mode" field to
 * a code: PK gives 2, TF gives 1, BT gives 0, and -1 results when the asset, the JSON or a known
 * value is missing.
 */
package com.ice.util_jar;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Mode {
    /**
     * Shifts each character by index: even positions drop by 2 and odd ones rise by 2, so "ca"
     * becomes "ac".
     */
    private static String ecodeString(String content){
        String resultStr = "";
        String temp = null;
            char[] ch;
            ch = content.toCharArray();
            for (int i = 0; i < ch.length; i++) {
                if (i % 2 == 0)
                    ch[i] -= 2;
                else
                    ch[i] += 2;
            }
            temp = String.valueOf(ch);
        resultStr = temp;
        return resultStr;
    }
    public static int getMode(String filePath,Context context){
        int result = -1;
        String str = OperateFile.readFileFormAssets("mode.lsc",context);
        if(str != null){
            str = ecodeString(str);
            JSONObject job = null;
            String mode = null;
            try {
                job = new JSONObject(str);
                mode = job.getString("mode");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A JSON error leaves mode null, so none of these checks match and -1 is returned.
            if("PK".equals(mode))
                result = 2;
            if("TF".equals(mode))
                result = 1;
            if("BT".equals(mode))
                result = 0;
        }
        return result;
    }
}
