/*
 * Callback for a click on the recycler item at position.
 */
package com.kingja.mylibrary.adapter.listener;

import android.view.View;
import android.view.ViewGroup;

public interface OnRecyclerItemClickListener {
    public void onItemClick(ViewGroup parent, View view, int position);
}
