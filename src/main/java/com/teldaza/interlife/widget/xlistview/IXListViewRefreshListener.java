/*
 * Callback contract invoked when a list view should refresh its content.
 */
package com.teldaza.interlife.widget.xlistview;

public interface IXListViewRefreshListener {
    public void onRefresh();
}
