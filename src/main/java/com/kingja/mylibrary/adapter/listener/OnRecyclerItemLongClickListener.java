/*
 * Callback for a long click on a recycler item, returning a boolean.
 */
package com.kingja.mylibrary.adapter.listener;

import android.view.View;
import android.view.ViewGroup;

public interface OnRecyclerItemLongClickListener {
    public boolean onItemLongClick(ViewGroup parent, View view, int position);
}
