/*
 * Mutable holder for one menu row: icon, title, click listener, ordering and extra tag.
 */
package com.prirarix.whistle.module.mainpage.model;

import com.prirarix.baselib.listener.ContinuousClickListener;

public final class MenuItem {
    public ContinuousClickListener listener;
    public int iconRes;
    public int sortOrder;
    public String title;
    public String extra;
}
