/*
 * A card for one business: a title row with its icon and name, and a grid of its app cells below.
 * setData builds a ListCardContentView subclass, cuts the business's app list into rows of
 * AppCardView.COLUMNS and puts it in the content frame, then refreshes the expand label. The label
 * reads show more or show less from business.isExpand() and passes clicks to expandListener. A tap
 * on the title opens MyBusinessActivity.
 */
package com.prirarix.whistle.common.widget.CardView;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.BusinessAppBean;
import com.prirarix.whistle.common.entity.BusinessBean;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.module.appcenter.view.MyBusinessActivity;

import java.util.ArrayList;
import java.util.List;

public class BusinessCardView extends RelativeLayout {
    private LinearLayout titleLayout;
    public ImageView iconView;
    public TextView nameView;
    private TextView expandView;
    public FrameLayout contentContainer;
    /**
     * Rebuilt on every setData call, and replaced in contentContainer each time.
     */
    public BaseCardContentView contentView;

    public BusinessBean business;
    public Context context;
    /**
     * Set by the owner; the expand label only forwards clicks here, and nothing in this class
     * changes business.isExpand().
     */
    public ExpandableCardContentView.ExpandListener expandListener;

    public BusinessCardView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public BusinessCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.card_base, this);

        titleLayout = (LinearLayout) findViewById(R.id.ll_card_tittle);
        iconView = (ImageView) findViewById(R.id.iv_card_icon);
        nameView = (TextView) findViewById(R.id.tv_card_name);
        contentContainer = (FrameLayout) findViewById(R.id.fl_card_content);
        expandView = (TextView) findViewById(R.id.tv_card_exp);

        // Hides the menu icon and tab divider that come with the shared card_base layout.
        findViewById(R.id.iv_card_menu).setVisibility(View.GONE);
        findViewById(R.id.view_card_tab_divider).setVisibility(View.GONE);
        // The click reads business, so setData must run before the title can be tapped.
        titleLayout.setOnClickListener(new ContinuousClickListener(333) {
            @Override
            public final void onContinuousClick(View v) {
                Intent intent = new Intent(context, MyBusinessActivity.class);
                intent.putExtra("title_name", business.getName());
                context.startActivity(intent);
            }
        });
    }

    /** Shows the business systems: four to a row, only the first row unless expanded. */
    public final void setData(final BusinessBean bean) {
        business = bean;
        nameView.setText(bean.getName());
        ImageLoaderUtils.displayImage(iconView, bean.getIcon());
        contentView = new ListCardContentView<List<BusinessAppBean>>(context) {
            @Override
            View createRow(List<BusinessAppBean> apps) {
                // Short rows are padded with blank Views so every slot has weight 1 and the
                // columns line up: with 6 apps and 4 columns, the second row has 2 cells and 2
                // blanks.
                LinearLayout row = row(context);
                for (int i = 0; i < AppCardView.COLUMNS; i++) {
                    BusinessAppBean app = i < apps.size() ? apps.get(i) : null;
                    row.addView(app == null ? new View(context) : AppCardView.cell(context, app.getName(), app.getIcon_uri(), app.getUrl()), weight(1));
                }
                return row;
            }

            @Override
            public View createContentView() {
                View grid = super.createContentView();
                // Expandable depends on the full list, not on how much is shown, so a collapse
                // label stays available once expanded.
                expandable = bean.getList().size() > AppCardView.COLUMNS;
                return grid;
            }

            @Override
            protected void onCollapsed() {
            }
        };
        List<List<BusinessAppBean>> rows = new ArrayList<>();
        // Expanded shows every app, collapsed at most one row: with 10 apps and 4 columns,
        // expanded gives rows 0-4, 4-8 and 8-10, collapsed gives only 0-4.
        int shown = bean.isExpand() ? bean.getList().size() : Math.min(AppCardView.COLUMNS, bean.getList().size());
        for (int i = 0; i < shown; i += AppCardView.COLUMNS) {
            // subList returns views backed by the bean's list, not copies.
            rows.add(bean.getList().subList(i, Math.min(shown, i + AppCardView.COLUMNS)));
        }
        contentView.expandListener = new BusinessCardView$2(this);
        contentView.setItems(rows);
        // Removing the old content first leaves only one content view in the frame.
        contentContainer.removeAllViews();
        contentContainer.addView(contentView);
        updateExpandView();
    }

    public final void updateExpandView() {
        // The cast expects contentView to be an ExpandableCardContentView, and the label shows
        // only when expandable is true.
        if (contentView != null && ((ExpandableCardContentView) contentView).expandable) {
            String expStr = business.isExpand() ? getResources().getString(R.string.show_less) :
                    getResources().getString(R.string.show_more);
            expandView.setVisibility(View.VISIBLE);
            expandView.setText(expStr);
            // Each refresh sets a new click listener in place of the last one.
            expandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (expandListener != null) expandListener.onExpand();
                }
            });
        } else {
            // INVISIBLE keeps the label's space in the layout, so the title row does not shift.
            expandView.setVisibility(View.INVISIBLE);
        }
    }
}
