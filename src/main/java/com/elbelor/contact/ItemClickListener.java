/*
 * Callbacks for a header row expanding or collapsing its child rows.
 */
package com.elbelor.contact;

public interface ItemClickListener {
    void onExpandChildren(DataBean dataBean);
    void onHideChildren(DataBean dataBean);
}
