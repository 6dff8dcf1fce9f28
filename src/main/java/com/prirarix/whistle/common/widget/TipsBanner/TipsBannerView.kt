/*
 * Shows a list of tips as single-line text pages in a ViewPager and advances them automatically. A
 * Handler message with what = 1 moves one page forward and schedules itself again 3500 ms later,
 * so the loop runs until its messages are removed. Touches on the pager pause the loop and restart
 * it on release, and detaching the view clears it. With two or more tips the adapter reports
 * Int.MAX_VALUE pages and maps each position back to a tip by modulo, so paging wraps endlessly.
 * Call setData before startAutoPlay, because autoplay checks the stored list.
 */
package com.prirarix.whistle.common.widget.TipsBanner

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.prirarix.baselib.listener.ContinuousClickListener
import com.prirarix.baselib.util.DensityUtils
import com.prirarix.whistle.R
import com.prirarix.whistle.common.utils.WhistleUtils
import com.prirarix.whistle.module.mainpage.model.TipsBean
import com.prirarix.whistle.module.mainpage.view.TipsDetailActivity

class TipsBannerView : RelativeLayout {

    companion object {
        /**
         * Builds one page: a single line cut with an ellipsis at the end, 12dp text and 16dp left
         * padding.
         */
        private fun createTextView(context: Context): TextView {
            val tvContent = TextView(context)
            tvContent.setSingleLine(true)
            tvContent.ellipsize = TextUtils.TruncateAt.END
            tvContent.setTextColor(context.resources.getColor(R.color.text_color_40))
            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12F)
            tvContent.setPadding(DensityUtils.dpToPx(context, 16F), 0, 0, 0)
            tvContent.gravity = Gravity.CENTER_VERTICAL
            return tvContent
        }
    }

    private var viewPager: ViewPager? = null

    private var tips: List<TipsBean>? = null

    /**
     * Returning false from the callback also passes the message on to the Handler's own
     * handleMessage.
     */
    val bannerHandler = Handler(Handler.Callback {
        if (it.what == 1) {
            // The +1 never passes the end in practice, because autoplay only starts with 2+ tips,
            // where the count is Int.MAX_VALUE.
            viewPager!!.currentItem = viewPager!!.currentItem + 1
            it.target.sendEmptyMessageDelayed(1, 3500L)
        }
        return@Callback false
    })

    /**
     * Down and move cancel the pending advance so the page does not change under the finger, and
     * up and cancel schedule it again. Returning false leaves the swipe itself to the ViewPager.
     */
    private val touchListener = View.OnTouchListener { v, event ->
        if (event.action == MotionEvent.ACTION_DOWN) {
            bannerHandler.removeMessages(1)
        } else if (event.action == MotionEvent.ACTION_UP) {
            bannerHandler.sendEmptyMessageDelayed(1, 3500L)
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            bannerHandler.removeMessages(1)
        } else if (event.action == MotionEvent.ACTION_CANCEL) {
            bannerHandler.sendEmptyMessageDelayed(1, 3500L)
        }
        return@OnTouchListener false
    }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView()
    }

    /**
     * Every constructor runs this, so viewPager is non-null before any other method uses it with
     * !!.
     */
    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.tips_banner_content, this)
        viewPager = findViewById<View>(R.id.vp_banner) as ViewPager
        viewPager!!.setOnTouchListener(touchListener)
    }

    /**
     * Shows these tips, one page each.
     */
    fun setData(list: List<TipsBean>) {
        // The list is kept so startAutoPlay can check its size.
        tips = list
        viewPager!!.adapter = TipsPagerAdapter(context, list)
    }

    /**
     * 开始自动播放
     */
    fun startAutoPlay() {
        // Clearing first stops repeated calls from stacking several self-repeating loops. A null
        // or single-tip list clears the loop and starts nothing.
        bannerHandler.removeCallbacksAndMessages(null)
        if (tips != null && tips!!.size > 1) {
            bannerHandler.sendEmptyMessageDelayed(1, 3500L)
        }
    }

    override fun onDetachedFromWindow() {
        // Without this, the self-rescheduling message would keep firing after the view leaves the
        // window.
        bannerHandler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()

    }

    inner class TipsPagerAdapter(
        private val context: Context,
        private val datas: List<TipsBean>
    ) :
        PagerAdapter() {

        override fun getCount(): Int {
            // With 0 or 1 tip the real count is used and nothing wraps. With 2 or more, the pager
            // gets an effectively endless range.
            return if (datas.size <= 1) datas.size else Int.MAX_VALUE
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val textView = createTextView(context)
            // Example: with 3 tips, position 7 gives 7 % 3 = 1, the second tip.
            val tip = datas[position % datas.size]
            val content = tip.content
            val tipsText = tip.tipsText
            // When a tips label is present it prefixes the content with a full-width colon.
            textView.text = if (!TextUtils.isEmpty(tipsText)) {
                "$tipsText：$content"
            } else {
                content
            }
            // An empty url opens TipsDetailActivity with the tip's id under "tips_id", and
            // otherwise the url goes to WhistleUtils.openUrl.
            textView.setOnClickListener(object : ContinuousClickListener(333) {
                override fun onContinuousClick(v: View) {
                    val url = tip.url
                    if (TextUtils.isEmpty(url)) {
                        val intent = Intent(context, TipsDetailActivity::class.java)
                        intent.putExtra("tips_id", tip.id)
                        context.startActivity(intent)
                    } else {
                        WhistleUtils.openUrl(context, url)
                    }
                }
            })
            container.addView(textView)
            return textView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // A fresh view is made per position, so the destroyed one is simply removed.
            // isViewFromObject works because instantiateItem returns the view itself.
            container.removeView(`object` as View)
        }
    }

}
