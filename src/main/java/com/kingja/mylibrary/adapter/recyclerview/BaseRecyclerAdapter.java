package com.kingja.mylibrary.adapter.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.kingja.mylibrary.adapter.listener.OnRecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T. Subclasses bind one item in fillData.
 * <p>
 * The view type is the layout id to inflate: with the (RecyclerView, layoutId) constructor every
 * item uses that layout; with the (RecyclerView) constructor the subclass overrides
 * getItemViewType and returns a layout id per position.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.RecyclerViewHolder> {
    protected final RecyclerView mRecyclerView;
    protected final Context mContext;
    protected List<T> mData = new ArrayList<>();
    /**
     * Position that fillData may show as checked; -1 means none.
     */
    protected int mCheckedPosition = -1;
    private int mDefaultItemLayoutId;
    private OnRecyclerItemClickListener mOnItemClickListener;

    public BaseRecyclerAdapter(RecyclerView recyclerView) {
        this(recyclerView, 0);
    }

    public BaseRecyclerAdapter(RecyclerView recyclerView, int defaultItemLayoutId) {
        this.mRecyclerView = recyclerView;
        this.mContext = recyclerView.getContext();
        this.mDefaultItemLayoutId = defaultItemLayoutId;
    }

    @Override
    public int getItemViewType(int position) {
        if (mDefaultItemLayoutId == 0) {
            throw new IllegalStateException("Pass an item layout id to the constructor or override getItemViewType to return one");
        }
        return mDefaultItemLayoutId;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        final RecyclerViewHolder holder = new RecyclerViewHolder(itemView);
        // Set once here; fillData may still replace it with a listener of its own.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(mRecyclerView, v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        fillData(holder.getViewHolderHelper(), position, getItem(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Binds the model at position to the item views.
     */
    protected abstract void fillData(BaseViewHolderHelper helper, int position, T model);

    /**
     * Replaces the items with a copy of data; null clears the list.
     */
    public void setData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        notifyDataSetChangedWrapper();
    }

    /**
     * Appends the items at the end of the list.
     */
    public void addMoreData(List<T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        int start = mData.size();
        mData.addAll(data);
        if (mRecyclerView.isComputingLayout()) {
            notifyDataSetChangedWrapper();
        } else {
            notifyItemRangeInserted(start, data.size());
        }
    }

    /**
     * The adapter's own list (not a copy).
     */
    public List<T> getData() {
        return mData;
    }

    /**
     * Returns the item at position, or null when position is out of range.
     */
    public T getItem(int position) {
        if (position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    /**
     * Marks the position as checked and redraws the list.
     */
    public void setCheckedPosition(int checkedPosition) {
        mCheckedPosition = checkedPosition;
        notifyDataSetChangedWrapper();
    }

    /**
     * notifyDataSetChanged that is safe to call while the RecyclerView computes a layout (for
     * example from fillData): then the notification is posted to run right after it.
     */
    public void notifyDataSetChangedWrapper() {
        if (mRecyclerView.isComputingLayout()) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        } else {
            notifyDataSetChanged();
        }
    }

    public void setOnRVItemClickListener(OnRecyclerItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private final BaseViewHolderHelper mViewHolderHelper;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            mViewHolderHelper = new BaseViewHolderHelper(itemView);
        }

        public BaseViewHolderHelper getViewHolderHelper() {
            return mViewHolderHelper;
        }
    }
}
