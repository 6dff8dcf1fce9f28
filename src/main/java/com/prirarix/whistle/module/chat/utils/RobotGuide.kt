/*
 * Shows a bottom dialog where the user picks a category tab and then one of its questions; picking
 * a question posts it on the event bus and closes the dialog. showDialog builds the views, loads
 * the disk-cached tabs and per-tab questions as fallbacks, then requests the categories;
 * CategoryCallback hands them to showCategories, whose first checked tab fires
 * CheckedChangeListener and so loadQuestions. All state lives in this singleton's fields, so
 * showDialog must run first, and each call replaces the previous dialog's views. On dismiss, the
 * shown tabs and fetched questions go to RobotGuideCache for the next dialog.
 */
package com.prirarix.whistle.module.chat.utils

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RadioButton
import android.widget.RadioGroup
import com.prirarix.baselib.util.DensityUtils
import com.prirarix.baselib.util.EventBusUtils
import com.prirarix.baselib.util.LogUtils
import com.prirarix.whistle.R
import com.prirarix.whistle.common.entity.SpanActionBean
import com.prirarix.whistle.common.http.ApiClient
import com.prirarix.whistle.common.http.CategoryListTypeToken
import com.prirarix.whistle.common.http.DataObject
import com.prirarix.whistle.common.http.HttpExecutor
import com.prirarix.whistle.common.http.HttpRequest
import com.prirarix.whistle.common.http.HttpResponse2
import com.prirarix.whistle.common.http.ResponseCallback
import com.prirarix.whistle.common.utils.adapter.MultiTypeAdapter.OnItemClickListener
import com.prirarix.whistle.common.utils.adapter.DragViewHolder
import com.prirarix.whistle.common.utils.recycler.adapter.SimpleRecyclerAdapter
import com.prirarix.whistle.common.widget.LiteLoadingView
import com.prirarix.whistle.module.chat.model.RobotQBean
import java.io.Serializable

/**
 * The object keeps the current dialog's views and Context in its fields, which this lint check
 * reports; showDialog overwrites them on every call.
 */
@SuppressLint("StaticFieldLeak")
object RobotGuide {
    val TAG = RobotGuide::class.java.simpleName

    var dialog: Dialog? = null
    var guideView: View? = null
    private var tabGroup: RadioGroup? = null
    private var questionView: RecyclerView? = null
    private var loadingView: LiteLoadingView? = null
    private var context: Context? = null

    /**
     * The tabs currently shown; DismissListener saves this list when it is not empty.
     */
    val categories = ArrayList<CategoryBean>()
    /**
     * Tabs read from disk in showDialog, used only when the category request returns a not-ok
     * response.
     */
    val cachedCategories = ArrayList<CategoryBean>()
    /**
     * Backing list of the question adapter; it is cleared and refilled in place and then notified,
     * and ItemClickListener indexes into it by position.
     */
    private val questions = ArrayList<RobotQBean>()
    private var questionAdapter: SimpleRecyclerAdapter<RobotQBean>? = null

    /**
     * tabId -> question list
     */
    private val questionCache = LinkedHashMap<String, List<RobotQBean>>()
    /**
     * Per-tab questions read from disk, consulted only when a question request returns a not-ok
     * response; it is never saved back, only questionCache is.
     */
    private val fallbackCache = LinkedHashMap<String, List<RobotQBean>>()

    /**
     * Shows the guide in a dialog at the bottom of the screen and asks for its tabs. The tabs and
     * questions cached by the last dialog stand in when a request fails.
     */
    fun showDialog(ctx: Context) {
        context = ctx
        val view = LayoutInflater.from(ctx).inflate(R.layout.dialog_robot_guide, null)
        guideView = view.findViewById(R.id.robot_guide_tab_panel)
        tabGroup = view.findViewById(R.id.robot_guide_tabs)
        questionView = view.findViewById(R.id.robot_guide_questions)
        loadingView = view.findViewById(R.id.robot_guide_loading)
        view.findViewById<View>(R.id.robot_guide_close)?.setOnClickListener(ClickListener)
        tabGroup?.setOnCheckedChangeListener(CheckedChangeListener)
        // The list outlives each dialog, so questions from the last dialog are cleared before the
        // new adapter is bound.
        questions.clear()
        questionAdapter = GuideAdapter(ctx, R.layout.item_robot_guide_question, questions)
        questionView?.layoutManager = LinearLayoutManager(ctx)
        questionView?.adapter = questionAdapter
        // A null read leaves the previous in-memory fallbacks untouched.
        RobotGuideCache.readTabs(ctx)?.let {
            cachedCategories.clear()
            cachedCategories.addAll(it)
        }
        RobotGuideCache.readQuestions(ctx)?.let {
            fallbackCache.clear()
            fallbackCache.putAll(it)
        }
        dialog = Dialog(ctx).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(view)
            window?.setGravity(Gravity.BOTTOM)
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setOnDismissListener(DismissListener)
            show()
        }
        // The loading state is shown only after the dialog is up, and stays until a callback hides
        // it or sets another state.
        loadingView?.showState(2)
        // CategoryCallback handles the reply and decides between the fetched tabs, the cached
        // ones, or a state on the loading view.
        HttpExecutor.execute(HttpResponse2<Any>(500014, "m=intelligence&a=getQuestionType", HashMap(), CategoryCallback(),
                CategoryListTypeToken(ApiClient.getInstance()).type, HttpRequest.HttpMethod.GET))
    }

    /**
     * 显示睿问分类tabs
     */
    fun showCategories(list: List<RobotGuide.CategoryBean>) {
        guideView?.visibility = View.VISIBLE
        tabGroup?.removeAllViews()
        // One RadioButton is built per category, in list order; with a null context no button is
        // built.
        list.forEach {
            val view = context?.let { ctx -> RadioButton(ctx) }?.apply {
                minWidth = DensityUtils.dpToPx(context, 40f)
                setTextColor(ContextCompat.getColorStateList(context!!, R.color.selector_robot_guide_tab_text_color))
                textSize = 16f
                setPadding(0, DensityUtils.dpToPx(context, 16f), 0, DensityUtils.dpToPx(context, 4f))
                setButtonDrawable(0)
                includeFontPadding = false
                gravity = Gravity.CENTER
                // setCompoundDrawables uses the drawable's bounds as they are, so the bounds are
                // set to its intrinsic size first or the underline would not appear.
                val bottomLineDrawable = ContextCompat.getDrawable(context, R.drawable.selector_robot_guide_tab_bottom_drawable)?.also {
                    it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
                }
                setCompoundDrawables(null, null, null, bottomLineDrawable)
                compoundDrawablePadding = DensityUtils.dpToPx(context, 6f)
            }
            if (view != null) {
                val params = RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT)
                params.rightMargin = DensityUtils.dpToPx(context, 14f)
                view.layoutParams = params

                view.text = it.name
                // The category id string becomes the view id, and CheckedChangeListener turns the
                // checked id back into a string, so id "12" gives view id 12 and cache key "12".
                view.id = it.id.toInt()
            }
            tabGroup?.addView(view)
        }
        // 默认显示第一个tab的问题
        (tabGroup?.getChildAt(0) as RadioButton)?.isChecked = true
    }

    /**
     * 显示睿问问题列表
     */
    fun showQuestions(list: List<RobotQBean>) {
        updateQuestions(list)
    }

    /**
     * Called from every branch of a question reply, undoing the disabling done before the request.
     */
    fun enableItems() {
        setItemsEnabled(true)
    }

    fun dismiss() {
        if (dialog != null) {
            dialog?.dismiss()
        }
    }

    object CheckedChangeListener : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
            // The group's checked id is the id set from the category, so its string form is the
            // tab key used by both question caches.
            LogUtils.log(TAG, "---  checked  id: ${group.checkedRadioButtonId}")
            loadQuestions(group.checkedRadioButtonId.toString())
        }
    }

    /**
     * 获取睿问问题展示
     * @param tabId tab对应的id
     */
    private fun loadQuestions(tabId: String) {
        // A cached tab is shown with no request and without touching the tab enabled state.
        if (questionCache.containsKey(tabId)) {
            updateQuestions(questionCache[tabId] as ArrayList<RobotQBean>)
        } else {
            loadingView?.showState(2)
            // Tabs stay disabled until the reply, so the user cannot switch tabs while a request
            // is in flight.
            setItemsEnabled(false)
            ApiClient.getInstance().getQuestion(tabId, object : ResponseCallback<Any>() {
                override fun onResponse(response: HttpResponse2<Any>?) {
                    val dataObj = response?.data as DataObject<List<RobotQBean>>
                    if (dataObj.isOk) {
                        val questionList = dataObj.data
                        // Only non-empty lists are cached; an empty reply clears the list and
                        // leaves the tab to be requested again next time.
                        if (questionList.isNotEmpty()) {
                            showQuestions(questionList)
                            // Removing before putting moves the key to the end of the
                            // LinkedHashMap's insertion order, which is the order saved on
                            // dismiss.
                            questionCache.remove(tabId)
                            questionCache[tabId] = questionList
                        } else {
                            questions.clear()
                            questionAdapter?.notifyDataSetChanged()
                            loadingView?.showState(3)
                        }
                    } else {
                        // Only a not-ok reply falls back to disk; the saved list is shown, the
                        // loading view hidden, and tabs re-enabled before the early return.
                        if (fallbackCache.isNotEmpty() && fallbackCache.containsKey(tabId)) {
                            fallbackCache.get(tabId)?.let { showQuestions(it) }
                            loadingView?.visibility = View.GONE
                            enableItems()
                            return
                        } else {
                            loadingView?.showState(1)
                        }
                    }
                    enableItems()
                }
            })
        }
    }

    /**
     * Success with a non-empty list replaces categories; an empty list leaves no tabs and shows
     * state 3; a not-ok reply uses cachedCategories if any, else state 1.
     */
    class CategoryCallback : ResponseCallback<Any>() {
        override fun onResponse(response: HttpResponse2<Any>?) {
            val data = response?.data as DataObject<List<RobotGuide.CategoryBean>>
            if (data.isOk) {
                val list = data.data
                if (list.isNotEmpty()) {
                    categories.clear()
                    categories.addAll(list)
                    showCategories(categories)
                } else {
                    loadingView?.showState(3)
                }
            } else {
                if (cachedCategories.isNotEmpty()) {
                    categories.clear()
                    categories.addAll(cachedCategories)
                    showCategories(categories)
                } else {
                    loadingView?.showState(1)
                }
            }
        }

    }

    /**
     * 显示睿问列表
     */
    private fun updateQuestions(list: List<RobotQBean>) {
        // Any question list hides the loading view, including one taken from a cache.
        loadingView?.visibility = View.GONE
        questions.clear()
        questions.addAll(list)
        questionAdapter?.notifyDataSetChanged()
    }

    private fun setItemsEnabled(enabled: Boolean) {
        // With no tabs the range 0..-1 is empty and nothing changes.
        for (i in 0..(tabGroup!!.childCount - 1)) {
            tabGroup?.getChildAt(i)?.isEnabled = enabled
        }
    }

    object ClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            dismiss()
        }
    }

    object DismissListener : DialogInterface.OnDismissListener {
        /**
         * Saving only non-empty data keeps the previous disk copy when this dialog fetched
         * nothing; the writes themselves run later on the application handler.
         */
        override fun onDismiss(dialog: DialogInterface?) {
            LogUtils.log(TAG, "       dialog dismiss ")
            if (categories.isNotEmpty()) {
                context?.let { RobotGuideCache.saveTabs(it, categories) }
            }

            if (questionCache.isNotEmpty()) {
                context?.let { RobotGuideCache.saveQuestions(it, questionCache) }
            }

        }
    }

    class ItemClickListener : OnItemClickListener {
        override fun onItemLongClick(holder: RecyclerView.ViewHolder?, position: Int): Boolean {
            return false
        }

        /**
         * position indexes the shared questions list; the event carries the question's id and
         * text, then the dialog closes.
         */
        override fun onItemClick(position: Int) {
            val q = questions[position]
            val action = SpanActionBean()
            action.actionType = 2
            action.questionId = q.id
            action.text = q.standard_question
            EventBusUtils.getDefault().post(action)
            dismiss()
        }
    }

    class GuideAdapter(context: Context, resId: Int, list: List<RobotQBean>)
        : SimpleRecyclerAdapter<RobotQBean>(context, resId, list) {
        /**
         * A new click listener is set on every bind, capturing the position the item was bound at.
         */
        override fun convert(holder: DragViewHolder, bean: RobotQBean, position: Int) {
            holder.setText(R.id.guide_item_text, bean.standard_question)
            holder.itemView.setOnClickListener { ItemClickListener().onItemClick(position) }
        }

    }

    /**
     * Serializable, and also written as JSON by RobotGuideCache; id must parse as an Int because
     * it becomes the tab's view id.
     */
    data class CategoryBean(
            var id: String,
            var name: String
    ) : Serializable

}
