/*
 * Callback contract invoked when a list view should load more items.
 */
package com.teldaza.interlife.widget.xlistview;

public interface IXListViewLoadMore {
    public void onLoadMore();
}
