package com.kingja.mylibrary.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.kingja.mylibrary.R;
import com.kingja.mylibrary.model.EventData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's screens. It puts the layout from getContentViewLayoutId() under a toolbar,
 * hands the intent extras to getBundleExtras, then calls initViewAndData.
 * <p>
 * The toolbar stays hidden until setTitle is called; its back arrow finishes the screen. Screens
 * that return true from isRegisterEventBus receive EventData posts in onEventComming on the main
 * thread while they exist.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Toolbar mToolbar;
    protected TextView tvTilte;
    private ViewGroup mContentContainer;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        mToolbar = (Toolbar) findViewById(R.id.baseToolbar);
        tvTilte = (TextView) findViewById(R.id.baseTitle);
        mContentContainer = (ViewGroup) findViewById(R.id.baseContent);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LayoutInflater.from(this).inflate(getContentViewLayoutId(), mContentContainer, true);

        Bundle extras = getIntent() == null ? null : getIntent().getExtras();
        if (extras != null) {
            getBundleExtras(extras);
        }
        if (isRegisterEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViewAndData();
    }

    /**
     * Layout of the screen's content, placed under the toolbar.
     */
    protected abstract int getContentViewLayoutId();

    /**
     * Finds the views and starts loading; runs at the end of onCreate.
     */
    protected abstract void initViewAndData();

    /**
     * Receives the intent's extras before initViewAndData; called only when there are extras.
     */
    protected void getBundleExtras(Bundle extras) {
    }

    /**
     * Return true to receive EventData posts in onEventComming.
     */
    protected boolean isRegisterEventBus() {
        return false;
    }

    /**
     * An EventData posted on the default EventBus, delivered on the main thread.
     */
    protected void onEventComming(EventData eventData) {
    }

    /**
     * EventBus needs a public subscriber method; it forwards to onEventComming.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusReceived(EventData eventData) {
        onEventComming(eventData);
    }

    /**
     * Shows the title in the toolbar and makes the toolbar visible.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (tvTilte != null) {
            tvTilte.setText(title);
        }
        if (mToolbar != null) {
            mToolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a short toast. Safe to call from any thread.
     */
    protected void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the loading dialog unless it is already showing. Safe to call from any thread.
     */
    protected void showLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog == null) {
                    mLoadingDialog = new LoadingDialog(BaseActivity.this);
                }
                mLoadingDialog.showSafely();
            }
        });
    }

    /**
     * Closes the loading dialog if it is showing. Safe to call from any thread.
     */
    protected void onDismissLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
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
        startActivity(buildIntent(clazz, bundle));
    }

    protected void jumpToForResult(Class<?> clazz, int requestCode) {
        jumpToForResult(clazz, requestCode, null);
    }

    protected void jumpToForResult(Class<?> clazz, int requestCode, Bundle bundle) {
        startActivityForResult(buildIntent(clazz, bundle), requestCode);
    }

    /**
     * Starts the activity and finishes this one.
     */
    protected void jumpToThenKill(Class<?> clazz) {
        jumpTo(clazz);
        finish();
    }

    private Intent buildIntent(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.dismissSafely();
            mLoadingDialog = null;
        }
        super.onDestroy();
    }
}
