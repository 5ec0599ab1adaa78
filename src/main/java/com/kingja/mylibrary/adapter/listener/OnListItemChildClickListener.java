/*
 * Callback for a click on a child view of the list item at position.
 */
package com.kingja.mylibrary.adapter.listener;

import android.view.View;
import android.view.ViewGroup;

public interface OnListItemChildClickListener {
    public void onItemChildClick(ViewGroup parent, View view, int position);
}
