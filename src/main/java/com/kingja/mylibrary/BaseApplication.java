/*
 * Application subclass that stores itself in a static field in onCreate, so static helpers can
 * reach a Context. Until then, getContext returns null. The token is kept in preferences under
 * "userToken".
 */
package com.kingja.mylibrary;

import android.app.Application;
import android.graphics.Bitmap;

import com.kingja.mylibrary.util.PreferencesUtil;

public class BaseApplication extends Application {
    private static final String KEY_TOKEN="userToken";
    private static Application context;
    public static String loginPhone;
    public static Bitmap bitmap;
    public static byte[] bmpByte;
    private static String Token;

    public static void putToken(String token){
        PreferencesUtil.putString(getContext(),KEY_TOKEN,token);
    }

    public static String getToken(){
        return PreferencesUtil.getString(context, KEY_TOKEN);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Application getContext() {
        return context;
    }

}
