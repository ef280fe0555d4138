/*
 * Callback that reports a changed item's title together with a count.
 */
package com.vellaza.webviewlib.callback;

public interface ItemCallback {
    void onItemChanged(String title, int itemCount);
}
