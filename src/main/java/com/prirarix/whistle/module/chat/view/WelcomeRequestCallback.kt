/*
 * Handles the reply to the welcome request sent from RobotChatFragment.onCreateView; success is
 * only logged at debug level, and there is no failure override here.
 */
package com.prirarix.whistle.module.chat.view

import com.prirarix.whistle.common.http.HttpCallback
import com.prirarix.whistle.common.http.HttpResponse2
import com.prirarix.whistle.common.utils.LogUtils

class WelcomeRequestCallback(private val fragment: RobotChatFragment) : HttpCallback<Any>() {

    override fun onSuccess(response: HttpResponse2<Any>?) {
        LogUtils.d(RobotChatFragment.logTag, "get welcome success !")
    }

}
