package com.kingja.mylibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kingja.mylibrary.R;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * Shared part of RefreshTextHeader and RefreshTextFooter: a centred line of state text.
 */
abstract class RefreshTextComponent extends SimpleComponent {
    private final TextView mStateText;

    RefreshTextComponent(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mStateText = new TextView(context);
        mStateText.setGravity(Gravity.CENTER);
        mStateText.setTextColor(ContextCompat.getColor(context, R.color.kingja_refresh_text));
        mStateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.kingja_refresh_text_size));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mStateText, params);
    }

    protected void setStateText(int resId) {
        mStateText.setText(resId);
    }

    /**
     * The text shown for the current state.
     */
    public CharSequence getStateText() {
        return mStateText.getText();
    }
}
