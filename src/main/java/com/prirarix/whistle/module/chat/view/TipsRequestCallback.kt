/*
 * Fills the question-suggestion popup from the tips reply requested by InputTimeOutListener. An
 * empty or null list dismisses the popup. Otherwise each question becomes an id-to-text pair
 * passed to setList with the typed term and a TipItemClickListener, and the popup is shown under
 * the custom input menu when the screen allows it.
 */
package com.prirarix.whistle.module.chat.view

import com.prirarix.whistle.common.http.DataObject
import com.prirarix.whistle.common.http.ResponseCallback
import com.prirarix.whistle.common.http.HttpResponse2
import com.prirarix.baselib.util.CollectionUtils
import com.prirarix.whistle.module.chat.model.RobotQBean
import java.util.LinkedHashMap

class TipsRequestCallback(private val listener: InputTimeOutListener, private val term: String?) : ResponseCallback<Any>() {
    override fun onResponse(response: HttpResponse2<Any>?) {
        // A null response or body leaves the popup as it is.
        if (response?.data != null) {
            val dataObject = (response.data as DataObject<*>)
            val data = dataObject.data as List<RobotQBean>?
            if (CollectionUtils.isEmpty(data)) {
                listener.fragment.tipPopup.dismiss()
            } else {
                // LinkedHashMap keeps the server's order; a repeated id keeps its first position
                // but its last text.
                val map = LinkedHashMap<String, String>()
                data?.forEach {
                    map[it.id] = it.standard_question
                }
                listener.fragment.tipPopup.setList(map, term, TipItemClickListener(listener.fragment))
                // The popup is shown only while the host activity is alive and not finishing and
                // the input menu exists.
                if (listener.fragment.holderAct != null && !listener.fragment.holderAct!!.isFinishing) {
                    if (listener.fragment.inputMenu != null) {
                        listener.fragment.tipPopup.show(listener.fragment.holderAct, listener.fragment.customPrimaryMenu)
                    }
                }
            }
        }
    }
}
