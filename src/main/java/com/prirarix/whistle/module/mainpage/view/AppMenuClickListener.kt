/*
 * On each click that ContinuousClickListener delivers, passes the fragment's activity, the tapped
 * view, null and 2 to CardPopupUtils.showCardMenu.
 */
package com.prirarix.whistle.module.mainpage.view

import android.view.View

import com.prirarix.baselib.listener.ContinuousClickListener
import com.prirarix.whistle.common.utils.CardPopupUtils

class AppMenuClickListener(private val fragment: MainPageFragment) : ContinuousClickListener() {

    override fun onContinuousClick(view: View) {
        CardPopupUtils.showCardMenu(fragment.activity, view, null, 2)
    }
}
