/*
 * Handles sign-in and the first-launch privacy consent. Login checks the entered credentials and
 * the configured server address, then calls AppProvider.doLogin. On success it stores the token
 * and user, starts push, loads the system config and moves to HomeActivity through jumpToThenKill.
 * Every failure path dismisses the loading dialog and shows a toast. On first launch, read from
 * the "isFirst" preference, a privacy dialog must be accepted before push and crash reporting
 * start, and declining finishes the activity. State is shared through ParkingApplication's token
 * and CacheHelper's user and config.
 */
package pr.platerecognization;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.AppUtils;
import com.kingja.mylibrary.R;
import com.kingja.mylibrary.base.BaseActivity;
import com.kingja.mylibrary.http.callback.OnJsonCallBack;
import com.kingja.mylibrary.util.PreferencesUtil;
import com.kingja.mylibrary.util.StringUtil;
import com.tencent.bugly.crashreport.CrashReport;

import pr.platerecognization.model.LoginResponse;
import pr.platerecognization.model.SystemConfigResponse;
import pr.platerecognization.util.BmBase64Util;
import pr.platerecognization.util.CacheHelper;
import pr.platerecognization.util.PushHelper;
import pr.platerecognization.widget.PromptDialog;

public class LoginActivity extends BaseActivity {

    private EditText etUserName, etPassword;
    /**
     * Link span for the privacy-policy text in showFirstPromptDialog. Tapping it opens
     * WebActivity, and it is drawn in the accent color with no underline.
     */
    ClickableSpan clickableSpan = new ClickableSpan() {

        @Override
        public void onClick(@NonNull View v) {
            jumpTo(WebActivity.class);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.colorAccent));
            // 下划线
            ds.setUnderlineText(false);
        }
    };

    @Override
    protected void initViewAndData() {
        // An empty token is stored whenever this screen opens, so no session is held until doLogin
        // succeeds and stores a new one.
        ParkingApplication.putToken("");
        Intent intent = getIntent();
        if (intent != null) {
            // The "auth" extra defaults to true, so only a caller that passes false gets the
            // re-login toast.
            boolean auth = intent.getBooleanExtra("auth", true);
            if (!auth) showToast("认证失败， 请重新登录");
        }
        etUserName = (EditText) findViewById(cn.briritor.pr.platerecognization.R.id.etUserName);
        etPassword = (EditText) findViewById(cn.briritor.pr.platerecognization.R.id.etPassword);
        findViewById(cn.briritor.pr.platerecognization.R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = etUserName.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                // Both fields are trimmed first, so input made only of spaces counts as empty and
                // is rejected before any request is sent.
                if (StringUtil.isEmpty(userName) || StringUtil.isEmpty(password)) {
                    showToast("请输入用户名或密码");
                    return;
                }
                // The server address is set through SettingServerActivity, reached from the
                // tvSettingServer link below, and login is refused until it is present.
                if (StringUtil.isEmpty(CacheHelper.getInstance().getServerAddress())) {
                    showToast("请配置服务器地址");
                    return;
                }
                doLogin(userName, password);
            }
        });
        findViewById(cn.briritor.pr.platerecognization.R.id.tvSettingServer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpTo(SettingServerActivity.class);
            }
        });
        // "isFirst" defaults to true, so a fresh install shows the consent dialog. It is written
        // as false only in the dialog's agree handler, and later launches go straight to
        // initPushAndCrashReport.
        boolean isFirst = PreferencesUtil.getBoolean(this, "isFirst", true);
        if (isFirst) {
            showFirstPromptDialog();
        } else {
            initPushAndCrashReport();
        }

    }

    @Override
    protected int getContentViewLayoutId() {
        return cn.briritor.pr.platerecognization.R.layout.activity_login;
    }

    private void showFirstPromptDialog() {
        String message = "感谢您信任并使用" + AppUtils.getAppName() + " 《隐私政策》";
        SpannableString ss = new SpannableString(message);
        // The clickable span covers the message from character offset 24 through its last
        // character.
        ss.setSpan(clickableSpan, 24, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        PromptDialog dialog = new PromptDialog.Builder(this).setTitle("温馨提示").setMessage(ss).setNative("不同意", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining closes the login screen without starting push or crash reporting, and
                // "isFirst" stays true.
                finish();
            }
        }).setPositive("同意并进入", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPushAndCrashReport();
                PreferencesUtil.putBoolean(LoginActivity.this, "isFirst", false);
            }
        }).build();
        // With both of these turned off, neither an outside touch nor the back key closes the
        // dialog, so one of its two buttons has to be pressed.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Second request of the login chain, called only from doLogin's success path while the loading
     * dialog is still showing. Each of its callbacks dismisses that dialog.
     */
    private void loadSystemConfig() {
        AppProvider.loadSystemConfig(this, new OnJsonCallBack<SystemConfigResponse>() {
            @Override
            public void onResult(SystemConfigResponse result) {
                onDismissLoading();
                if (result != null) {
                    // The config is cached first, and the title image is then read back from the
                    // cache, decoded from Base64 and passed to zoomBitmap, whose result is not
                    // kept here.
                    CacheHelper.getInstance().putSystemConfig(result);
                    if (!StringUtil.isEmpty(result.getTitleImg())) {
                        Bitmap bitmap = BmBase64Util.base64ToBitmap(CacheHelper.getInstance().getSystemConfigResponse().getTitleImg());
                        BmBase64Util.zoomBitmap(bitmap);
                        Log.d("bitmap", "------");
                    }
                }
                // Navigation happens even when the config result is null. Only onError and
                // onFailed keep the user on this screen.
                jumpToThenKill(HomeActivity.class);
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                onDismissLoading();
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(String message) {
                super.onFailed(message);
                onDismissLoading();
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Reached from the consent dialog's agree button, from later launches, and from
     * showPromptDialog's confirm button.
     */
    private void initPushAndCrashReport() {
        PushHelper.preInit(getApplicationContext());
        // 在bugly官网申请的appid放到此处
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * Permission prompt with a single confirm button that starts push and crash reporting. The
     * dialog's cancelable settings are left at their defaults.
     */
    private void showPromptDialog() {
        PromptDialog dialog = new PromptDialog.Builder(this).setPositive("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPushAndCrashReport();
            }
        }).setTitle("检测到您未打开权限，为了确保正常使用，请对应用授权").build();
        dialog.show();
    }

    /**
     * Shows the loading dialog, which stays up across both requests until loadSystemConfig
     * finishes or a failure path dismisses it.
     */
    private void doLogin(String userName, String password) {
        showLoadingDialog();
        AppProvider.doLogin(this, userName, password, new OnJsonCallBack<LoginResponse>() {
            @Override
            public void onResult(LoginResponse response) {
                if (response != null) {
                    // Token and user are stored before the config request is made.
                    ParkingApplication.putToken(response.getToken());
                    CacheHelper.getInstance().putUserInfo(response.getUser());
                    PushHelper.init(ParkingApplication.getContext());
                    loadSystemConfig();
                } else {
                    onDismissLoading();
                    Toast.makeText(LoginActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                onDismissLoading();
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(String message) {
                super.onFailed(message);
                onDismissLoading();
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
