package com.prirarix.whistle.common.utils.adapter.base;

import com.prirarix.whistle.common.utils.adapter.ViewHolder;

/**
 * One kind of row of a {@link com.prirarix.whistle.common.utils.adapter.recycler.GenericAdapter}:
 * its layout, which items it shows, and how it binds one.
 */
public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item);

    void convert(ViewHolder holder, T item, int position);
}
