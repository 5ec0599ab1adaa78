package com.kingja.mylibrary.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Full-width popup whose content comes from initView(), called from the constructor (so subclass
 * fields assigned there are set before the subclass constructor body runs). It takes focus, and
 * Back or a touch outside it dismisses it.
 */
public abstract class BasePopupWindow extends PopupWindow {
    private final Context mContext;

    public BasePopupWindow(Context context) {
        super(context);
        this.mContext = context;
        setContentView(initView());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Builds the popup's content view.
     */
    public abstract View initView();

    public Context getContext() {
        return mContext;
    }

    /**
     * Shows the popup below the anchor. A full-height popup is given the height from the anchor's
     * bottom to the bottom of the visible screen, so it does not cover the anchor.
     */
    @Override
    public void showAsDropDown(View anchor) {
        if (getHeight() == ViewGroup.LayoutParams.MATCH_PARENT) {
            Rect visible = new Rect();
            anchor.getWindowVisibleDisplayFrame(visible);
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int height = visible.bottom - (location[1] + anchor.getHeight());
            if (height > 0) {
                setHeight(height);
            }
        }
        super.showAsDropDown(anchor);
    }
}
