/*
 * Logs each soft-keyboard change and, if the tip popup is open, dismisses it and shows it again
 * against the custom input menu so it re-anchors to the menu's new position.
 */
package com.prirarix.whistle.module.chat.view

import com.prirarix.baselib.listener.KeyboardVisibilityHelper
import com.prirarix.whistle.common.utils.LogUtils

class KeyboardVisibilityListener(private val fragment: RobotChatFragment) : KeyboardVisibilityHelper.KeyboardStateListener {
    override fun onKeyboardStateChanged(isVisible: Boolean) {
        LogUtils.e(RobotChatFragment.logTag, if (isVisible) "  key Board Show " else "  key Board Hide ")
        if (fragment.tipPopup.isShowing) {
            fragment.tipPopup.dismiss()
            fragment.tipPopup.show(fragment.holderAct, fragment.customPrimaryMenu)
        }
    }
}
