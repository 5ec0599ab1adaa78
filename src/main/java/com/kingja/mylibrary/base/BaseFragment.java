package com.kingja.mylibrary.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.kingja.mylibrary.BaseApplication;

/**
 * Base of the app's fragments. Its view is inflated from getContentViewLayoutID(), and
 * initViewAndData runs each time that view has been created, so getView() is available there.
 */
public abstract class BaseFragment extends Fragment {
    private LoadingDialog mLoadingDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getContentViewLayoutID(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewAndData();
    }

    protected abstract int getContentViewLayoutID();

    /**
     * Finds the views (through getView()) and starts loading; runs once the view exists.
     */
    protected abstract void initViewAndData();

    /**
     * Shows a short toast, also after the fragment left its activity. Safe from any thread.
     */
    protected void showToast(final String message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Context context = getContext() != null ? getContext().getApplicationContext() : BaseApplication.getContext();
                if (context != null) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows the loading dialog of the host activity (its own one when the host is no
     * BaseActivity). Does nothing when the fragment is not attached.
     */
    protected void showLoadingDialog() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).showLoadingDialog();
                } else if (activity != null) {
                    if (mLoadingDialog == null) {
                        mLoadingDialog = new LoadingDialog(activity);
                    }
                    mLoadingDialog.showSafely();
                }
            }
        });
    }

    /**
     * Closes the loading dialog opened by showLoadingDialog, if it is showing.
     */
    protected void onDismissLoading() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).onDismissLoading();
                }
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismissSafely();
                }
            }
        });
    }

    /**
     * Sets the text when the view exists; a null text shows as empty.
     */
    protected void setText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text == null ? "" : text);
        }
    }

    protected void jumpTo(Class<?> clazz) {
        jumpTo(clazz, null);
    }

    /**
     * Starts the activity, with the bundle as its extras when it is not null.
     */
    protected void jumpTo(Class<?> clazz, Bundle bundle) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismissSafely();
            mLoadingDialog = null;
        }
        super.onDestroy();
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
