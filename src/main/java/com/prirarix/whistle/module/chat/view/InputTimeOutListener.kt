/*
 * Turns a pause in typing into a question-suggestion lookup. When the input menu's timeout fires,
 * the trimmed text is sent as the term of a tips request whose reply TipsRequestCallback handles,
 * and blank text closes the fragment's tip popup instead.
 */
package com.prirarix.whistle.module.chat.view

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.prirarix.baselib.widget.AnanEditText
import com.prirarix.whistle.common.http.DataObject
import com.prirarix.whistle.common.http.HttpExecutor
import com.prirarix.whistle.common.http.HttpRequest
import com.prirarix.whistle.common.http.HttpResponse2
import com.prirarix.whistle.common.utils.LogUtils
import com.prirarix.whistle.module.chat.model.RobotQBean
import java.util.HashMap

class InputTimeOutListener(internal val fragment: RobotChatFragment) : AnanEditText.TimeoutListener {

    override fun onCancel() {

    }

    override fun onTimeout(text: String) {
        val term = text.trim()

        LogUtils.e(RobotChatFragment.logTag, "       onTimeOut:   $text")
        // Because the text is trimmed first, input of only spaces such as "   " counts as empty
        // and only dismisses the popup.
        if (TextUtils.isEmpty(term)) {
            fragment.tipPopup.dismiss()
        } else {
            val params = HashMap<String, String>()
            params["term"] = term
            HttpExecutor.execute(HttpResponse2<Any>(500004, "m=intelligence&a=tips", params, TipsRequestCallback(this, term), object : TypeToken<DataObject<List<RobotQBean>>>() {}.type, HttpRequest.HttpMethod.GET))
        }
    }
}
