// Stand-in for the com.liyi.viewer image viewer widget (a JitPack library, not served): a full-screen
// pager of zoomable images that opens at a start page from its thumbnail's bounds, shows "n/total",
// hands long presses to a listener and closes its activity on a tap.
package com.liyi.viewer.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.liyi.viewer.ImageLoader;
import com.liyi.viewer.ViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * A black full-screen FrameLayout holding a ViewPager of PhotoView pages and a top-centred
 * "n/total" text. Setters only store the urls, thumbnail bounds, loader, listeners and exit flag,
 * so they must come before watch, which builds one page per url, asks the loader for a page's
 * image when the pager instantiates it, and scales the whole view from the start page's thumbnail
 * bounds to full screen over 300 ms. A tap on any page calls close, which finishes the host
 * Activity, after a 300 ms fade when the exit flag is on; a long press goes to the long-click
 * listener.
 */
public class ImageViewer extends FrameLayout {

    public interface OnItemChangedListener {
        void onItemChanged(int position, String url);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position, String url, ImageView imageView);
    }

    private final ViewPager pager;
    private final TextView indexView;
    private final List<PhotoView> pages = new ArrayList<>();
    private List<String> imageData;
    private List<ViewData> viewData;
    private ImageLoader imageLoader;
    private boolean playExitAnim = true;
    private OnItemChangedListener itemChangedListener;
    private OnItemLongClickListener itemLongClickListener;

    public ImageViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
        pager = new ViewPager(context);
        addView(pager);
        indexView = new TextView(context);
        indexView.setTextColor(0xFFFFFFFF);
        addView(indexView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indexView.setText((position + 1) + "/" + imageData.size());
                if (itemChangedListener != null) {
                    itemChangedListener.onItemChanged(position, imageData.get(position));
                }
            }
        });
    }

    public void setImageData(List<String> imageData) {
        this.imageData = imageData;
    }

    public void setViewData(List<ViewData> viewData) {
        this.viewData = viewData;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setShowIndex(boolean showIndex) {
        indexView.setVisibility(showIndex ? VISIBLE : GONE);
    }

    public void setPlayExitAnim(boolean playExitAnim) {
        this.playExitAnim = playExitAnim;
    }

    public void setOnItemChangedListener(OnItemChangedListener listener) {
        itemChangedListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    /** Shows the images at position, growing from that page's thumbnail bounds. */
    public void watch(int position) {
        for (int i = 0; i < imageData.size(); i++) {
            final int index = i;
            final PhotoView page = new PhotoView(getContext());
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
            page.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(index, imageData.get(index), page);
                    }
                    return true;
                }
            });
            pages.add(page);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                imageLoader.displayImage(position, imageData.get(position), pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(position, false);
        indexView.setText((position + 1) + "/" + imageData.size());
        setVisibility(VISIBLE);
        ViewData from = viewData.get(position);
        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        float screenHeight = getResources().getDisplayMetrics().heightPixels;
        setPivotX(0);
        setPivotY(0);
        setTranslationX(from.x);
        setTranslationY(from.y);
        setScaleX(from.width / screenWidth);
        setScaleY(from.height / screenHeight);
        animate().translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(300);
    }

    public int getCurrentPosition() {
        return pager.getCurrentItem();
    }

    public PhotoView getCurrentView() {
        return pages.get(pager.getCurrentItem());
    }

    public float getCurrentScale() {
        return getCurrentView().getScale();
    }

    /** Closes the viewer's activity, after a fade-out when the exit animation is on. */
    public void close() {
        final Activity activity = (Activity) getContext();
        if (playExitAnim) {
            animate().alpha(0).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        } else {
            activity.finish();
        }
    }
}
