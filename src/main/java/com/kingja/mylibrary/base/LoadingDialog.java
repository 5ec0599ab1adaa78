package com.kingja.mylibrary.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.kingja.mylibrary.R;

/**
 * Plain loading dialog: a spinner with "加载中…". Back closes it, touches outside do not.
 */
class LoadingDialog extends Dialog {
    private final Activity mActivity;

    LoadingDialog(Activity activity) {
        super(activity, R.style.KingjaLoadingDialog);
        mActivity = activity;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_base_loading);
    }

    /**
     * Shows the dialog unless it is already showing or its activity is going away.
     */
    void showSafely() {
        if (isShowing() || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        show();
    }

    /**
     * Dismisses the dialog if it is showing; an activity window that is already gone is ignored.
     */
    void dismissSafely() {
        if (!isShowing()) {
            return;
        }
        try {
            dismiss();
        } catch (IllegalArgumentException e) {
            // The window was already removed together with its activity.
        }
    }
}
