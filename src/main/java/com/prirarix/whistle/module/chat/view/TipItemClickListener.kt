/*
 * Turns a tapped suggestion into a sent question. The id and text go into an action bean of type 2
 * that RobotChatFragment.onActionClick sends at once, and then the popup closes and the input
 * field is cleared.
 */
package com.prirarix.whistle.module.chat.view

import com.hyphenate.easeui.utils.QuestionTipPopup
import com.hyphenate.easeui.widget.EaseChatSimpleInputMenu
import com.prirarix.whistle.common.entity.SpanActionBean

class TipItemClickListener(private val fragment: RobotChatFragment) : QuestionTipPopup.onItemClickListener {
    override fun onItemClick(questionId: String?, text: String?) {
        val bean = SpanActionBean()
        bean.text = text
        bean.questionId = questionId

        bean.actionType = 2
        fragment.onActionClick(bean)
        fragment.tipPopup.dismiss()
        (fragment.customPrimaryMenu as EaseChatSimpleInputMenu).clearEdit()
    }

}
