/*
 * Changes the signed-in user's password, then forces a fresh login. Input is checked in the order
 * old, new, confirm, then new equals confirm, with a toast and an early return at the first
 * failure. A successful update triggers a server logout. Whatever that logout returns, a
 * non-cancelable dialog appears whose button clears the token and restarts at LoginActivity.
 */
package pr.platerecognization;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.briritor.pr.platerecognization.R;

import com.kingja.mylibrary.base.BaseActivity;
import com.kingja.mylibrary.http.callback.OnJsonCallBack;
import com.kingja.mylibrary.util.StringUtil;

import pr.platerecognization.widget.PromptDialog;

public class UpdatePasswordActivity extends BaseActivity {
    private EditText etOldPassword;
    private EditText etNewPassword;
    private EditText etNewPassword1;

    @Override
    protected void initViewAndData() {
        setTitle("修改密码");
        etOldPassword = (EditText) findViewById(R.id.etOldPassword);
        etNewPassword = (EditText) findViewById(R.id.etNewPassword);
        etNewPassword1 = (EditText) findViewById(R.id.etNewPassword1);
        findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePassword();
            }
        });
    }

    private void updatePassword() {
        String oldPwd = etOldPassword.getText().toString();
        if (StringUtil.isEmpty(oldPwd)) {
            showToast("请输入旧密码");
            return;
        }
        String newPwd = etNewPassword.getText().toString();
        if (StringUtil.isEmpty(newPwd)) {
            showToast("请输入新密码");
            return;
        }
        String newPwd1 = etNewPassword1.getText().toString();
        if (StringUtil.isEmpty(newPwd1)) {
            showToast("请输入确认密码");
            return;
        }
        if (!newPwd.equals(newPwd1)) {
            showToast("新密码和确认密码不一致");
            return;
        }
        // The loading dialog stays up through both the update and the logout call; each ending
        // callback path below dismisses it.
        showLoadingDialog();

        // newPwd1 is sent as the new password; it equals newPwd after the check above.
        AppProvider.updatePassword(this, oldPwd, newPwd1, new OnJsonCallBack() {
            @Override
            public void onResult(Object result) {
                doLogout();
            }

            @Override
            public void onFailed(String msg) {
                super.onFailed(msg);
                onDismissLoading();
                showToast(msg);
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                onDismissLoading();
                showToast(error);
            }
        });

    }

    private void showPromptDialog() {
        PromptDialog dialog = new PromptDialog.Builder(this).setTitle("修改密码成功，请重新登录").setPositive("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logOut();
            }
        }).build();
        // Both flags stop the back press and outside taps from closing the dialog, so the only way
        // on is logOut.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void doLogout() {
        // The result is ignored: success, failure and error all dismiss loading and show the same
        // prompt, since the password has already changed.
        AppProvider.logout(this, new OnJsonCallBack() {
            @Override
            public void onResult(Object result) {
                onDismissLoading();
                showPromptDialog();
            }

            @Override
            public void onFailed(String msg) {
                super.onFailed(msg);
                onDismissLoading();
                showPromptDialog();
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                onDismissLoading();
                showPromptDialog();
            }
        });
    }

    private void logOut() {
        // Overwrites the saved token before going back to the login screen.
        ParkingApplication.putToken("");
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK starts LoginActivity in a fresh task and drops every activity
        // beneath it, so Back cannot return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_update_password;
    }
}
