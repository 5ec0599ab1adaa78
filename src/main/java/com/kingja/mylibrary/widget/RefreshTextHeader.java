package com.kingja.mylibrary.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.kingja.mylibrary.R;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

/**
 * Pull-to-refresh header of SmartRefreshLayout that shows one line of text for the current state
 * ("下拉刷新", "释放立即刷新", "正在刷新…"). SmartRefreshLayout only starts a refresh when it has a
 * header, so lists that refresh need one.
 */
public class RefreshTextHeader extends RefreshTextComponent implements RefreshHeader {

    public RefreshTextHeader(Context context) {
        this(context, null);
    }

    public RefreshTextHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStateText(R.string.kingja_refresh_pull);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        switch (newState) {
            case None:
            case PullDownToRefresh:
            case PullDownCanceled:
                setStateText(R.string.kingja_refresh_pull);
                break;
            case ReleaseToRefresh:
                setStateText(R.string.kingja_refresh_release);
                break;
            case RefreshReleased:
            case Refreshing:
                setStateText(R.string.kingja_refresh_refreshing);
                break;
            case RefreshFinish:
                setStateText(R.string.kingja_refresh_finish);
                break;
            default:
                break;
        }
    }
}
