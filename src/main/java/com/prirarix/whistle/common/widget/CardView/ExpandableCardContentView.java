/*
 * Abstract base for card content that can expand. A subclass builds its body in createContentView,
 * which onContentChanged pads and adds, and setExpanded runs the onExpanded or onCollapsed hook
 * only when expandable is true.
 */
package com.prirarix.whistle.common.widget.CardView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.prirarix.whistle.R;

public abstract class ExpandableCardContentView<T> extends BaseCardContentView<T>
        implements View.OnClickListener {

    protected Context context;
    /**
     * Gates the expand hooks here and in CardView, and switches this layout to vertical when the
     * content is added.
     */
    public boolean expandable;
    private ExpandListener listener;
    private boolean expanded;

    public ExpandableCardContentView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public ExpandableCardContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    protected void onExpanded() {
    }

    protected void onCollapsed() {
    }

    @NonNull public abstract View createContentView();

    @Override
    public final void onContentChanged() {
        View itemView = createContentView();
        int padding = getContentPadding();
        // Horizontal padding only, scaled by getContentPadding.
        itemView.setPadding(padding, 0, padding, 0);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(itemView);
        if (expandable) setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_card_expand) {
            // Flips only the local flag; CardView's height and appBean state are changed
            // elsewhere.
            expanded = !expanded;
            if (listener != null) listener.onExpand();
        }
    }

    /**
     * The flag is stored even when not expandable, but no hook runs then.
     */
    public final void setExpanded(boolean exp) {
        expanded = exp;
        if (expandable) {
            if (expanded) {
                onExpanded();
            } else {
                onCollapsed();
            }
        }
    }

    // 内容左右内边距，按缩放比例换算
    protected int getContentPadding()
    {
        // Example: a 16 px padding at scale 0.5 gives 8.
        return (int)(context.getResources().getDimension(R.dimen.card_common_content_padding_left) * scale + 0.5);
    }

    public interface ExpandListener {
        void onExpand();
    }
}
