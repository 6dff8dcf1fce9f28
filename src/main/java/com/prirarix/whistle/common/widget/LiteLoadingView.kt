/*
 * A full-area status overlay that inflates one layout holding an error pane (text plus image) and
 * a loading indicator, keeps references to both, and lets callers switch between them with
 * showState. States 1 and 3 show the error pane with different text and icon, and state 2 shows
 * only the loading indicator.
 */
package com.prirarix.whistle.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.prirarix.baselib.widget.LoadingImageView
import com.prirarix.whistle.R

class LiteLoadingView(context: Context, attributeSet: AttributeSet) :
    FrameLayout(context, attributeSet) {
    companion object {

    }

    private var errorView: View? = null
    private var errorText: TextView? = null
    private var errorImage: ImageView? = null
    private var loadingView: LoadingImageView? = null

    init {
        // Passing this as root attaches the inflated children to this FrameLayout, so the lookups
        // below search inside it.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_lite_loading_view, this)
        errorView = view.findViewById(R.id.v_error_view)
        errorText = view.findViewById(R.id.error_tv)
        errorImage = view.findViewById(R.id.error_iv)
        loadingView = view.findViewById(R.id.v_loading_view)
        loadingView?.setColorRes(R.color.background_color_99)
    }

    /**
     * 展示对应的状态
     */
    fun showState(state: Int) {
        // The overlay becomes visible on every call, even for an unmatched state.
        visibility = View.VISIBLE
        // Any state other than 1, 2 or 3 changes nothing else, so the children keep whatever the
        // previous call set.
        when (state) {
            // network unavailable
            1 -> {
                errorView?.visibility = View.VISIBLE
                loadingView?.visibility = View.GONE
                errorText?.setText(R.string.network_Unavailable)
                errorImage?.setImageResource(R.drawable.icon_network_un_connected)
            }

            // loading
            2 -> {
                errorView?.visibility = View.GONE
                loadingView?.visibility = View.VISIBLE
            }

            // no content
            3 -> {
                // States 1 and 3 reuse the same error pane and differ only in the text and image
                // they load.
                errorView?.visibility = View.VISIBLE
                loadingView?.visibility = View.GONE
                errorText?.setText(R.string.no_related_content)
                errorImage?.setImageResource(R.drawable.icon_app_or_file_empty)
            }

        }
    }
}
