/*
 * Callback that BottomRefreshListView invokes when its list reaches the end.
 */
package com.bralavo.ad.appwall.ui.view;

public interface OnScrollBottomListener {
    void onScrollBottom();
}
