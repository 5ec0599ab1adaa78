package com.kingja.mylibrary.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.kingja.mylibrary.R;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

/**
 * Load-more footer of SmartRefreshLayout that shows one line of text for the current state
 * ("上拉加载更多", "正在加载…", "没有更多数据了"). SmartRefreshLayout only starts a load-more when it
 * has a footer, so paged lists need one.
 */
public class RefreshTextFooter extends RefreshTextComponent implements RefreshFooter {
    private boolean mNoMoreData;

    public RefreshTextFooter(Context context) {
        this(context, null);
    }

    public RefreshTextFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStateText(R.string.kingja_load_pull);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        if (mNoMoreData) {
            return;
        }
        switch (newState) {
            case None:
            case PullUpToLoad:
            case PullUpCanceled:
                setStateText(R.string.kingja_load_pull);
                break;
            case ReleaseToLoad:
                setStateText(R.string.kingja_load_release);
                break;
            case LoadReleased:
            case Loading:
                setStateText(R.string.kingja_load_loading);
                break;
            case LoadFinish:
                setStateText(R.string.kingja_load_finish);
                break;
            default:
                break;
        }
    }

    /**
     * Shows "没有更多数据了" while there is no more data; returns true as the footer supports it.
     */
    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        if (mNoMoreData != noMoreData) {
            mNoMoreData = noMoreData;
            setStateText(noMoreData ? R.string.kingja_load_nomore : R.string.kingja_load_pull);
        }
        return true;
    }
}
