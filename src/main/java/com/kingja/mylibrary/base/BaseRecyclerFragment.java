package com.kingja.mylibrary.base;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kingja.mylibrary.R;
import com.kingja.mylibrary.adapter.recyclerview.BaseRecyclerAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

/**
 * A paged list with pull-to-refresh and load-more. Pulling down resets mCurrentPage to 1 and
 * calls onRefresh; reaching the end increments it and calls onLoadMore. Subclasses request page
 * mCurrentPage of LIMIT rows and hand the rows to setData, or call finishLoad when the request
 * failed. The first page is requested as soon as the view has been created.
 */
public abstract class BaseRecyclerFragment extends BaseFragment {
    /**
     * Rows per page.
     */
    protected static final int LIMIT = 10;
    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected BaseRecyclerAdapter mAdapter;
    /**
     * Page being requested, starting at 1.
     */
    protected int mCurrentPage = 1;
    /**
     * True between a load-more and its setData or finishLoad.
     */
    private boolean mLoadingMore;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_base_recycler;
    }

    /**
     * Sets up the list and requests the first page. Subclasses that override it call super first.
     */
    @Override
    protected void initViewAndData() {
        View root = getView();
        refreshLayout = (SmartRefreshLayout) root.findViewById(R.id.baseRefreshLayout);
        recyclerView = (RecyclerView) root.findViewById(R.id.baseRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = getAdapter();
        recyclerView.setAdapter(mAdapter);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                mLoadingMore = false;
                mCurrentPage = 1;
                BaseRecyclerFragment.this.onRefresh();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                mLoadingMore = true;
                mCurrentPage++;
                BaseRecyclerFragment.this.onLoadMore();
            }
        });
        mLoadingMore = false;
        mCurrentPage = 1;
        onRefresh();
    }

    /**
     * The list's adapter; called once each time the view is created.
     */
    protected abstract BaseRecyclerAdapter getAdapter();

    /**
     * Requests page 1 (mCurrentPage is already 1).
     */
    protected abstract void onRefresh();

    /**
     * Requests page mCurrentPage (already incremented).
     */
    protected abstract void onLoadMore();

    /**
     * Hook called when a load has ended, successfully or not (after setData or finishLoad), for
     * subclasses that show a loading state of their own. The list itself needs nothing here.
     */
    public void hideLoading() {
    }

    /**
     * Shows the rows of the page just loaded: page 1 replaces the list, later pages are appended.
     * Ends the refresh or load-more animation. A null list counts as empty.
     */
    @SuppressWarnings("unchecked")
    protected void setData(List data) {
        if (mAdapter == null) {
            return;
        }
        if (mCurrentPage <= 1) {
            mAdapter.setData(data);
        } else {
            mAdapter.addMoreData(data);
        }
        mLoadingMore = false;
        stopAnimations();
        hideLoading();
    }

    /**
     * Ends a refresh or load-more that brought no rows (for example a failed request). A failed
     * load-more gives its page number back, so the next load-more asks for the same page again.
     */
    protected void finishLoad() {
        if (mLoadingMore && mCurrentPage > 1) {
            mCurrentPage--;
        }
        mLoadingMore = false;
        stopAnimations();
        hideLoading();
    }

    private void stopAnimations() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }
}
