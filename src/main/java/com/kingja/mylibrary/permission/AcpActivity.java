package com.kingja.mylibrary.permission;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

/**
 * Transparent helper screen of Acp: asks the system for the permissions in its intent, hands the
 * answer to Acp and closes. Declare it in the manifest with a translucent theme, e.g.
 * {@code @android:style/Theme.Translucent.NoTitleBar}.
 */
public class AcpActivity extends Activity {
    static final String EXTRA_REQUEST_ID = "acp_request_id";
    static final String EXTRA_PERMISSIONS = "acp_permissions";
    private static final int REQUEST_CODE = 0x0ACB;
    private static final String STATE_ASKED = "acp_asked";

    private int mRequestId;
    private String[] mPermissions;
    private boolean mAsked;
    private boolean mAnswered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestId = getIntent().getIntExtra(EXTRA_REQUEST_ID, 0);
        mPermissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (mPermissions == null) {
            mPermissions = new String[0];
        }
        // After a re-creation the system dialog is still open; asking again would show it twice.
        mAsked = savedInstanceState != null && savedInstanceState.getBoolean(STATE_ASKED, false);
        if (!mAsked) {
            mAsked = true;
            ActivityCompat.requestPermissions(this, mPermissions, REQUEST_CODE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_ASKED, mAsked);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        mAnswered = true;
        Acp acp = Acp.peek();
        if (acp != null) {
            // An interrupted request comes back with empty arrays: all asked permissions count
            // as refused then.
            if (permissions.length == 0) {
                acp.onRequestCancelled(mRequestId, mPermissions);
            } else {
                acp.onRequestPermissionsResult(mRequestId, permissions, grantResults);
            }
        }
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!mAnswered && isFinishing()) {
            Acp acp = Acp.peek();
            if (acp != null) {
                acp.onRequestCancelled(mRequestId, mPermissions);
            }
        }
    }
}
