/*
 * Row callbacks from PullRecyclerView, given each row's adapter position.
 */
package com.lanrinor.mkf.utils;

public interface OnItemClickListener {
    void OnClick(int position);

    void OnLongClick(int position);
}
