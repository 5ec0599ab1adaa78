package com.kingja.mylibrary.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.kingja.mylibrary.BaseApplication;

/**
 * Base of the app's fragments, hosted by a BaseActivity. Its view is inflated from
 * getContentViewLayoutID(), and initViewAndData runs each time that view has been created, so
 * getView() is available there. The loading dialog is the host activity's.
 */
public abstract class BaseFragment extends Fragment {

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
     * Shows a short toast, also after the fragment left its activity.
     */
    protected void showToast(String message) {
        Context context = getContext() != null ? getContext() : BaseApplication.getContext();
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    protected void showLoadingDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoadingDialog();
        }
    }

    protected void onDismissLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).onDismissLoading();
        }
    }

    /**
     * Sets the text when the view exists; a null text shows as empty.
     */
    protected void setText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text == null ? "" : text);
        }
    }

    /**
     * Starts the activity with the bundle as its extras.
     */
    protected void jumpTo(Class<?> clazz, Bundle bundle) {
        startActivity(new Intent(getContext(), clazz).putExtras(bundle));
    }
}
