/*
 * Builds views for know-card beans, all from the application context. createCard handles "app",
 * "pic" and "enclosure" cards, whose items go into a WrapLayout. createLinerCard handles
 * "location" and "hyperlink" cards, whose rows go into a LinearLayout. Any other type leaves that
 * method's container unfilled. Both use parseContentArray, which turns the bean's content into a
 * typed list through a JSON round trip. bindOptionalText sets the visibility of a text, its parent
 * and a divider.
 */
package com.prirarix.whistle.module.chat.utils;

import am.widget.wraplayout.WrapLayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.baselib.util.DensityUtils;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.baselib.widget.CenteredImageSpan;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.TextFormatUtils;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.module.chat.model.KnowCardBean;
import com.prirarix.whistle.module.chat.model.KnowCardBean.KCAppBean;
import com.prirarix.whistle.module.chat.model.KnowCardBean.KCFileBean;
import com.prirarix.whistle.module.chat.model.KnowCardBean.KCLinkBean;
import com.prirarix.whistle.module.chat.model.KnowCardBean.KCLocationBean;

import java.util.Arrays;
import java.util.List;

public final class KnowCardViews {

    /**
     * Returns the inflated card with its title hidden when empty; a type not listed here yields a
     * card with a title only.
     */
    public static View createCard(KnowCardBean bean) {
        Context context = WhistleApplication.getInstance();
        // Inflated with no parent, so the caller sets the layout params when adding the card.
        View cardView = LayoutInflater.from(context).inflate(R.layout.item_know_card_container, null);

        TextView titleView = (TextView) cardView.findViewById(R.id.item_title);
        WrapLayout container = (WrapLayout) cardView.findViewById(R.id.item_container);
        // Removes any children the layout file declares, so only the items added below appear.
        container.removeAllViews();

        String title = bean.getTitle();
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        // A switch on a String throws NullPointerException when the type is null.
        switch (bean.getType()) {
            case "app":
                // One inflated icon-and-name item per entry.
                List<KCAppBean> appBeans = parseContentArray(bean, KCAppBean[].class);
                for (KCAppBean appBean : appBeans) {
                    View subItem = LayoutInflater.from(WhistleApplication.getInstance()).inflate(R.layout.in_item_know_card_app, null);
                    ImageView imgView = (ImageView) subItem.findViewById(R.id.image);
                    TextView textView = (TextView) subItem.findViewById(R.id.text);
                    ImageLoaderUtils.displayImage(imgView, appBean.getApp_icon());
                    textView.setText(appBean.getApp_name());
                    container.addView(subItem);
                }
                break;
            case "pic":
                // Pictures are 56dp center-cropped squares, 18dp apart.
                container.setHorizontalSpacing(DensityUtils.dp2px(context, 18f));
                List<String> picsBeans = parseContentArray(bean, String[].class);
                for (String picsBean : picsBeans) {
                    Context c = WhistleApplication.getInstance();
                    ImageView subItem = new ImageView(c);
                    int size = DensityUtils.dp2px(c, 56f);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
                    subItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    subItem.setLayoutParams(params);
                    ImageLoaderUtils.displayImage(subItem, picsBean);
                    container.addView(subItem);
                }
                break;
            case "enclosure":
                // Files show a fixed file icon and the name, 12dp apart; the other file fields are
                // not read here.
                container.setHorizontalSpacing(DensityUtils.dp2px(context, 12f));
                List<KCFileBean> fileBeans = parseContentArray(bean, KCFileBean[].class);
                for (KCFileBean fileBean : fileBeans) {
                    Context c = WhistleApplication.getInstance();
                    View item = LayoutInflater.from(c).inflate(R.layout.in_item_know_card_file, null);
                    ImageView imageView = (ImageView) item.findViewById(R.id.image);
                    TextView textView = (TextView) item.findViewById(R.id.text);
                    textView.setText(fileBean.getName());
                    imageView.setImageDrawable(c.getResources().getDrawable(R.drawable.icon_know_card_file));
                    container.addView(item);
                }
                break;
        }

        return cardView;
    }

    /**
     * Text and parent visibility follow locationName, and the divider follows optionalText on its
     * own. When locationName is empty the old text is left in place but hidden. textView must have
     * a View as its parent.
     */
    public static void bindOptionalText(TextView textView, View divider, String locationName, String optionalText) {
        View parent = (View) textView.getParent();
        if (TextUtils.isEmpty(locationName)) {
            textView.setVisibility(View.GONE);
            parent.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            parent.setVisibility(View.VISIBLE);
            // The shown text is locationName after TextFormatUtils.formatContent.
            textView.setText(TextFormatUtils.formatContent(locationName));
        }
        divider.setVisibility(TextUtils.isEmpty(optionalText) ? View.GONE : View.VISIBLE);
    }

    /**
     * Unlike createCard, the title is set without hiding it when empty.
     */
    public static View createLinerCard(KnowCardBean bean) {
        Context context = WhistleApplication.getInstance();
        View cardView = LayoutInflater.from(context).inflate(R.layout.item_know_card_liner, null);

        TextView titleView = (TextView) cardView.findViewById(R.id.item_title);
        titleView.setText(bean.getTitle());

        // The container is not cleared first, so any children from the layout file stay before the
        // added rows.
        LinearLayout container = (LinearLayout) cardView.findViewById(R.id.item_container);
        switch (bean.getType()) {
            case "location":
                List<KCLocationBean> locationBeans = parseContentArray(bean, KCLocationBean[].class);
                for (KCLocationBean locationBean : locationBeans) {
                    Context c = WhistleApplication.getInstance();
                    TextView textView = new TextView(c);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Each location row is 14dp text with a 9dp bottom margin.
                    params.setMargins(0, 0, 0, DensityUtils.dp2px(c, 9f));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);

                    String text = locationBean.getAddress();
                    // getCoordinate() must not be null, since trim() is called on it. A blank
                    // coordinate gives plain dark text; any other value gives theme-coloured text
                    // with a location icon.
                    if (TextUtils.isEmpty(locationBean.getCoordinate().trim())) {
                        textView.setTextColor(c.getResources().getColor(R.color.text_color_33));
                        textView.setText(text);
                    } else {
                        textView.setTextColor(c.getResources().getColor(R.color.app_theme_color));
                        // The leading space at index 0 is the character the icon span replaces.
                        SpannableStringBuilder text1 = new SpannableStringBuilder(" " + text);
                        Drawable d = c.getResources().getDrawable(R.drawable.svg_know_card_location_icon);
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        CenteredImageSpan span = new CenteredImageSpan(d);
                        text1.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(text1);
                    }
                    // setIncludeFontPadding(false) drops the font's extra top and bottom padding,
                    // and setLineSpacing adds 4dp between wrapped lines with a multiplier of 1.
                    textView.setIncludeFontPadding(false);
                    textView.setLayoutParams(params);
                    textView.setLineSpacing(DensityUtils.dp2px(c, 4f), 1f);
                    container.addView(textView);
                }
                break;
            case "hyperlink":
                List<KCLinkBean> linkBeans = parseContentArray(bean, KCLinkBean[].class);
                for (KCLinkBean linkBean : linkBeans) {
                    String linkTxt = linkBean.getDescribe();
                    Context c = WhistleApplication.getInstance();
                    TextView textView = new TextView(c);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, DensityUtils.dp2px(c, 9f));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                    textView.setTextColor(c.getResources().getColor(R.color.app_theme_color));
                    // Only the description is shown, after a bullet; no link or click handler is
                    // attached here.
                    textView.setText("\u2022 " + linkTxt);
                    textView.setLayoutParams(params);
                    container.addView(textView);
                }
                break;
            default:
                break;
        }

        return cardView;
    }

    /**
     * Serialises the content to JSON, then parses it as an array of the element type.
     * Arrays.asList wraps that array in a fixed-size list, so callers can't add or remove items.
     */
    public static <T> List<T> parseContentArray(KnowCardBean knowCardBean, Class<T[]> clazz) {
        T[] beans = JsonUtils.fromJson(JsonUtils.toJson(knowCardBean.getContent()), clazz);
        return Arrays.asList(beans);
    }

}
