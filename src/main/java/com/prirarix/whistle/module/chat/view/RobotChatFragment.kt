/*
 * Runs a chat screen with a question-answering service on top of the Hyphenate EaseUI chat
 * fragment. On creation it registers with the event bus, may fire a throttled welcome request and
 * may schedule a draft to be sent; initView then wires the simple input menu, the tip popup and
 * keyboard tracking. Outgoing text is tagged with a question type, and when the bus reports a sent
 * message, that tag picks the search or the answer request. Tapped spans arrive as action beans
 * that either send a chosen question or post a calendar time and close the activity.
 */
package com.prirarix.whistle.module.chat.view

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.reflect.TypeToken
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.easeui.ui.EaseChatFragment
import com.hyphenate.easeui.utils.QuestionTipPopup
import com.hyphenate.easeui.widget.EaseChatSimpleInputMenu
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider
import com.hyphenate.exceptions.HyphenateException
import com.prirarix.baselib.listener.KeyboardVisibilityHelper
import com.prirarix.baselib.util.BroadcastUtils
import com.prirarix.baselib.util.EventBusUtils
import com.prirarix.baselib.widget.MessageToast
import com.prirarix.whistle.R
import com.prirarix.whistle.common.app.WhistleApplication
import com.prirarix.whistle.common.entity.SpanActionBean
import com.prirarix.whistle.common.history.PreferenceUtils
import com.prirarix.whistle.common.http.DataObject
import com.prirarix.whistle.common.http.HttpCallback
import com.prirarix.whistle.common.http.HttpExecutor
import com.prirarix.whistle.common.http.HttpRequest
import com.prirarix.whistle.common.http.HttpResponse2
import com.prirarix.whistle.common.manager.ChatMessageHelper
import com.prirarix.whistle.common.utils.LogUtils
import com.prirarix.whistle.common.utils.StatisticsUtils
import com.prirarix.whistle.common.utils.WhistleUtils
import com.prirarix.whistle.module.chat.utils.RobotGuide
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RobotChatFragment : EaseChatFragment() {

    /**
     * Created in initView; the timeout, keyboard and tips callbacks, onPause and onBackPressed all
     * read it, so none of them may run before initView.
     */
    internal lateinit var tipPopup: QuestionTipPopup

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        EventBusUtils.register(this)
        WhistleUtils.showWindowFlag(holderAct, true)

        // The welcome request is sent at most once every ten minutes
        val lastTime = PreferenceUtils.getLong("sp_key_ai_service_welcome_last_time", 0L)
        // A stored value of 0 means no welcome was ever sent. With 1,000,000 stored and now at
        // 1,420,000, the gap is 420,000 ms, under 600,000, so nothing is sent. The time is saved
        // before the request, so a failed request still blocks retries for ten minutes.
        if (lastTime == 0L || System.currentTimeMillis() - lastTime >= 10 * 60 * 1000L) {
            PreferenceUtils.putLong("sp_key_ai_service_welcome_last_time", System.currentTimeMillis())
            val params = HashMap<String, String>()
            HttpExecutor.execute(HttpResponse2<Any>(500003, "m=intelligence&a=get", params, WelcomeRequestCallback(this), object : TypeToken<DataObject<Any>>() {}.type, HttpRequest.HttpMethod.GET))
        }
        try {
            // Reads an optional draft, question id and send flag from the arguments; a
            // SendDirectlyRunnable is posted with a 500 ms delay only when send_directly is true,
            // and any exception here is logged so view creation still goes on.
            val arguments = arguments
            val text = arguments?.getString("chat_draft", "")
            val questionId = arguments?.getString("question_id", "")
            val isSend = arguments?.getBoolean("send_directly", false)
            if (isSend!!) {
                WhistleApplication.getInstance().handler.postDelayed(SendDirectlyRunnable(this, questionId, text), 500)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            LogUtils.e(logTag, "send default message error : ${e.message}")
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * The menu and popup are built before the base initView, and tipPopup is assigned before
     * either listener is attached, because both listeners read it as soon as they fire.
     */
    override fun initView() {
        customPrimaryMenu = EaseChatSimpleInputMenu(holderAct)
        tipPopup = QuestionTipPopup()
        (customPrimaryMenu as EaseChatSimpleInputMenu).setTimeOutListener(InputTimeOutListener(this))
        KeyboardVisibilityHelper(holderAct).apply {
            listener = KeyboardVisibilityListener(this@RobotChatFragment)
        }
        super.initView()
    }

    override fun setUpView() {
        setChatFragmentListener(ChatFragmentHelperImpl())
        super.setUpView()
    }

    /**
     * A null or empty string shows a toast and sends nothing. Otherwise the message is tagged with
     * question type 0, marking free text that sendSuccess later forwards to the search endpoint,
     * and stamped with the current time.
     */
    override fun sendTextMessage(content: String?) {
        if (TextUtils.isEmpty(content)) {
            MessageToast.showResId(holderAct, R.string.content_input_null)
            return
        }
        val message = EMMessage.createTxtSendMessage(content, toChatUsername)
        message?.let {
            it.setAttribute("key_question_type", 0)
            it.msgTime = System.currentTimeMillis()
            sendMessage(it)
        }
    }

    /**
     * Receives messages posted on the event bus, on the poster's thread since no thread mode is
     * given. Only outgoing text messages are handled: type 0 sends the text as term to the search
     * endpoint, type 1 sends the stored question id as answerId to the answer endpoint, and any
     * other type makes no request.
     */
    @Subscribe
    fun sendSuccess(message: EMMessage) {
        LogUtils.d(logTag, "sendSuccess: ------------------------ customer --> event : invoke")
        if (message.body is EMTextMessageBody) {
            if (message.direct() == EMMessage.Direct.SEND) {
                val content = (message.body as EMTextMessageBody).message
                LogUtils.d(logTag, "sendSuccess: ------------------------ customer --> event : $content")
                val params = HashMap<String, String>()
                try {
                    // getIntAttribute can throw HyphenateException; the catch below prints it, so
                    // such a message triggers no request.
                    val questionType = message.getIntAttribute("key_question_type")

                    when (questionType) {
                        0 -> {
                            params["term"] = content
                            HttpExecutor.execute(HttpResponse2<Any>(400054, "m=intelligence&a=search", params, object : HttpCallback<Any>() {
                                override fun onSuccess(response: HttpResponse2<Any>?) {
                                    LogUtils.d(logTag, "send question success : $content")
                                }

                                override fun onFailure(response: HttpResponse2<Any>?) {}
                            }, object : TypeToken<DataObject<Any>>() {}.type, HttpRequest.HttpMethod.GET))
                        }
                        1 -> {
                            val questionId = message.getStringAttribute("key_question_id", "")
                            params["answerId"] = questionId
                            HttpExecutor.execute(HttpResponse2<Any>(400054, "m=intelligence&a=answer", params, object : HttpCallback<Any>() {
                                override fun onSuccess(response: HttpResponse2<Any>?) {
                                    LogUtils.d(logTag, "send answer question success : $questionId --> $content")
                                }

                                override fun onFailure(response: HttpResponse2<Any>?) {
                                    // Only status 90040 is shown to the user, using the server's
                                    // message; every other failure stays silent.
                                    val data = response!!.data as DataObject<*>

                                    if (data.status == 90040) {
                                        showToast(data.msg)
                                    }
                                }
                            }, object : TypeToken<DataObject<Any>>() {}.type, HttpRequest.HttpMethod.GET))
                        }
                    }
                } catch (e: HyphenateException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Runs on the main thread because it sends messages and may finish the activity. Type 2 sends
     * the bean's text tagged as type 1 with its question id, which sendSuccess turns into an
     * answer request. Type 3 posts a calendar time and closes the screen. Other types do nothing.
     * TipItemClickListener also calls this directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActionClick(bean: SpanActionBean) {
        when (bean.getActionType()) {
            2 -> {
                val textMessage = EMMessage.createTxtSendMessage(bean.getText(), toChatUsername)
                textMessage?.let {
                    it.setAttribute("key_question_type", 1)
                    it.setAttribute("key_question_id", bean.questionId)
                    sendMessage(it)
                }
            }
            3 -> {
                // getTime is in seconds and converted to milliseconds, e.g. "120" becomes 120000.
                // The calendar, listening on the bus, scrolls to that day.
                EventBusUtils.getDefault().post(java.util.Calendar.getInstance().apply { timeInMillis = java.lang.Long.valueOf(bean.getTime()) * 1000L })
                holderAct.finish()
            }
        }
    }

    /**
     * Asks for confirmation before resending; only the confirm button has a listener, and it calls
     * resendMessage.
     */
    override fun showResendDialog(message: EMMessage) {
        WhistleUtils.showConfirmDialog(holderAct, getString(R.string.resend), getString(R.string.confirm_resend), getString(R.string.ok),
                getString(R.string.cancel), true, View.OnClickListener { resendMessage(message) }, null, 2)
    }

    override fun resendMessage(message: EMMessage) {
        super.resendMessage(message)
    }

    override fun showRobotGuideDialog() {
        WhistleUtils.hideSoftInput(holderAct)
        RobotGuide.showDialog(holderAct)
    }

    /**
     * Undoes the registration made in onCreateView so the bus stops delivering events to this
     * fragment.
     */
    override fun onDestroy() {
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    /**
     * Closes the popup when the screen leaves the foreground so it is not left open over another
     * view.
     */
    override fun onPause() {
        super.onPause()
        tipPopup.dismiss()
    }

    /**
     * Returns true to consume the back press when it only closed the popup; false lets the caller
     * handle it as usual.
     */
    override fun onBackPressed(): Boolean {
        return if (tipPopup.isShowing) {
            tipPopup.dismiss()
            true
        } else {
            false
        }
    }

    /**
     * Supplies the base fragment's callbacks. Only attribute setup and the row provider do work;
     * the rest are empty or return false.
     */
    private inner class ChatFragmentHelperImpl : EaseChatFragment.EaseChatFragmentHelper {
        override fun onSetMessageAttributes(message: EMMessage?) {
            message?.let {
                // Statistics are recorded only while an activity is attached and not finishing.
                if (activity != null && !activity!!.isFinishing) {
                    StatisticsUtils.recordEvent(activity, "013", StatisticsUtils.getPageName())
                }
                ChatMessageHelper.attachUserAndVersionInfo(it)
                val name = it.to
                val conversation = EMClient.getInstance().chatManager().getConversation(name)
                // Sent when no message has been stored yet in the conversation keyed by the
                // recipient's name, or when that conversation does not exist.
                if (conversation == null || conversation.allMessages.isEmpty()) {
                    BroadcastUtils.send("com.prirarix.whistle.action_create_conversation")
                }
            }
        }

        override fun onEnterToChatDetails() {

        }

        override fun onAvatarClick(username: String?) {

        }

        override fun onAvatarLongClick(username: String?) {

        }

        override fun onMessageBubbleClick(message: EMMessage?): Boolean {
            return false
        }

        override fun onMessageBubbleLongClick(message: EMMessage?) {

        }

        override fun onExtendMenuItemClick(itemId: Int, view: View?): Boolean {
            return false
        }

        /**
         * Gives the base fragment a ChatRowProvider built from the host activity and the chat
         * partner's name.
         */
        override fun onSetCustomChatRowProvider(): EaseCustomChatRowProvider? {
            return ChatRowProvider(holderAct, toChatUsername)
        }
    }

    companion object {
        /**
         * Used as the log tag by the listener and callback classes in this package as well.
         */
        internal val logTag = RobotChatFragment::class.java.simpleName
    }
}
