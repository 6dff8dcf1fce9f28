/*
 * A looping image carousel: setBanners adds one radio indicator per item when there are two or
 * more, installs a CarouselAdapter and jumps to a page far from position 0. The adapter reports a
 * huge page count and maps each position to an item by modulo, so the pager can scroll either way
 * without reaching an end. startAutoScroll posts message 1, and the handler advances one page and
 * posts the message again every 5500 ms. Touches pause and resume that loop, and detaching clears
 * it. Each page change checks the indicator at position modulo item count.
 */
package com.prirarix.whistle.common.widget.ADBanner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.CarouselGalleryBean;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.module.browser.utils.BrowserUtils;

import java.util.ArrayList;
import java.util.List;

public class ADBannerView extends RelativeLayout {
    private Context context;
    private ViewPager viewPager;
    private RadioGroup indicatorGroup;
    /**
     * Holds the radio buttons in step with indicatorGroup's children; it stays empty for a single
     * banner, which onPageSelected checks before indexing.
     */
    private List<RadioButton> indicators = new ArrayList();
    private List<CarouselGalleryBean> carouselList;

    /**
     * Message 1 advances one page and posts itself again, so one send keeps the loop running until
     * its messages are removed.
     */
    public Handler autoScrollHandler = new Handler() {
        public final void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    int currentItem = viewPager.getCurrentItem();
                    // The new position may be past any real item; the adapter wraps it back with a
                    // modulo.
                    viewPager.setCurrentItem(currentItem + 1);
                    autoScrollHandler.sendEmptyMessageDelayed(1, 5500);
                    return;
                default:
                    return;
            }
        }
    };



    public ADBannerView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ADBannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.ai_banner_content, this);
        viewPager = (ViewPager) findViewById(R.id.vp_banner);
        viewPager.setOnTouchListener(touchListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        indicatorGroup = (RadioGroup) findViewById(R.id.rg_banner_indicator_group);
    }

    public final void setBanners(List<CarouselGalleryBean> list) {
        // A null or empty list clears the pager's adapter and the indicator views, then returns
        // early.
        if (list == null || list.size() == 0) {
            viewPager.setAdapter(null);
            indicatorGroup.removeAllViews();
            return;
        }
        carouselList = list;
        indicatorGroup.removeAllViews();
        indicators.clear();
        // Indicators are built only for two or more items; -2 is WRAP_CONTENT, with 4 dp of
        // padding on each side.
        if (carouselList.size() != 1) {
            for (int i = 0; i < carouselList.size(); i++) {
                RadioButton radioButton = new RadioButton(context);
                radioButton.setLayoutParams(new RadioGroup.LayoutParams(-2, -2));
                int padding = DensityUtils.dp2px(context, 4.0f);
                radioButton.setPadding(padding, 0, padding, 0);
                radioButton.setButtonDrawable(R.drawable.selector_rb_banner_indicator);
                indicatorGroup.addView(radioButton);
                indicators.add(radioButton);
            }
            // The first indicator matches the start position, because size * 10000 modulo size is
            // 0.
            indicators.get(0).setChecked(true);
        }
        viewPager.setAdapter(new CarouselAdapter(context, carouselList));
        // With 3 items the pager starts at 30000, which shows item 0 and leaves 30000 pages to
        // swipe back through. With 1 item the count is 1, so the pager clamps the position to 0.
        // Passing false skips the animation.
        viewPager.setCurrentItem(carouselList.size() * 10000, false);
    }

    public final void startAutoScroll() {
        // Clearing pending messages first keeps repeated calls from stacking several loops, and
        // auto-scroll runs only with more than one item.
        autoScrollHandler.removeCallbacksAndMessages(null);
        if (carouselList != null && carouselList.size() > 1) {
            autoScrollHandler.sendEmptyMessageDelayed(1, 5500);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public final void onPageScrollStateChanged(int i) {
        }

        public final void onPageScrolled(int i, float f, int i2) {
        }

        // The indicator index is the position modulo the item count. For example, position 30004
        // with 3 items checks indicator 1. A single item has no indicators.
        public final void onPageSelected(int i) {
            if (!indicators.isEmpty()) {
                ((RadioButton) indicators.get(i % indicators.size())).setChecked(true);
            }
        }
    };
    /**
     * Auto-scroll pauses while a finger is down or moving and resumes after UP or CANCEL.
     * Returning false lets the ViewPager still handle the swipe.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                autoScrollHandler.removeMessages(1);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                autoScrollHandler.sendEmptyMessageDelayed(1, 5500);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                autoScrollHandler.removeMessages(1);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                autoScrollHandler.sendEmptyMessageDelayed(1, 5500);
            }
            return false;
        }
    };

    protected void onDetachedFromWindow() {
        // Removing all messages stops the loop from advancing a pager that is no longer on screen.
        autoScrollHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    public final class CarouselAdapter extends PagerAdapter {
        private Context context;
        private List<CarouselGalleryBean> carouselList;

        public CarouselAdapter(Context context, List<CarouselGalleryBean> list) {
            this.context = context;
            this.carouselList = list;
        }

        /**
         * Zero or one item returns the real count, so a single banner cannot be swiped. More items
         * report Integer.MAX_VALUE for endless paging.
         */
        public final int getCount() {
            if (carouselList.size() <= 1) {
                return carouselList.size();
            }
            return Integer.MAX_VALUE;
        }

        public final boolean isViewFromObject(View view, Object obj) {
            // Each page is keyed by its own ImageView, which instantiateItem returns and
            // destroyItem removes.
            return view == obj;
        }

        public final Object instantiateItem(ViewGroup viewGroup, int i) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            // Positions wrap by modulo: position 30004 with 3 items shows item 1.
            final CarouselGalleryBean galleryBean = carouselList.get(i % carouselList.size());
            ImageLoaderUtils.displayImage(imageView, galleryBean.getPic_uri());
            imageView.setOnClickListener(new OnClickListener() {
                public final void onClick(View view) {
                    String url = galleryBean.getUrl();
                    // A blank url makes the tap do nothing and records no page view. Otherwise
                    // external urls go to BrowserUtils, others to WhistleUtils, then setAppPV
                    // reports the user's uid, 2 and the banner id.
                    if (!TextUtils.isEmpty(url)) {
                        if (BrowserUtils.isExternalUrl(url)) {
                            BrowserUtils.openExternalUrl(context, url);
                        } else {
                            WhistleUtils.openUrl(context, url);
                        }
                        ApiClient.getInstance().setAppPV(WhistleApplication.getInstance().getMyUid(), 2, galleryBean.getId(), null);
                    }
                }
            });
            viewGroup.addView(imageView);
            return imageView;
        }

        public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            viewGroup.removeView((View) obj);
        }
    }
}
