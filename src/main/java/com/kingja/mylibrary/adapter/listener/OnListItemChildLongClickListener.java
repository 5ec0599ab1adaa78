/*
 * Callback for a long click on a list item's child view, returning a boolean.
 */
package com.kingja.mylibrary.adapter.listener;

import android.view.View;
import android.view.ViewGroup;

public interface OnListItemChildLongClickListener {
    public boolean onItemChildLongClick(ViewGroup parent, View view, int position);
}
