/*
 * Callback contract invoked with the view while the list scrolls.
 */
package com.teldaza.interlife.widget.xlistview;

import android.view.View;

public interface IXScrollListener {
    public void onXScrolling(View view);
}
