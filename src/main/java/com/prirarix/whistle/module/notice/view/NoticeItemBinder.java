/*
 * Applies the Boolean flags of a row to its views by id: it sets visibility for markers, panels,
 * the divider, the badge and the mark-read button, sets the signature panel's top padding, and
 * closes the swipe menu. It returns false for ids or values it does not match, and also after
 * setting the visibility of activity_location, activity_time and the divider.
 */
package com.prirarix.whistle.module.notice.view;

import android.text.TextUtils;
import android.view.View;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.prirarix.whistle.R;
import com.prirarix.baselib.util.DensityUtils;
import com.prirarix.whistle.common.widget.AppListAdapter;

final class NoticeItemBinder implements AppListAdapter.ItemBinder
{
    final MyReceivedNoticeFragment fragment;

    NoticeItemBinder(MyReceivedNoticeFragment myReceivedNoticeFragment)
    {
        super();
        fragment = myReceivedNoticeFragment;
    }

    public final boolean bind(View view, Object value, Object data)
    {
        byte state = 0;
        int visibility;
        visibility = View.GONE;
        boolean result = true;
        if(view.getId() == R.id.unread_no && (value instanceof Boolean))
        {
            // 4 is View.INVISIBLE and 0 is View.VISIBLE, so a read row keeps the dot's space but
            // hides the dot.
            if(((Boolean)value).booleanValue())
                state = 4;
            view.setVisibility(state);
            return true;
        }
        if(view.getId() == R.id.img_sign)
        {
        	// The row stores "no images" here, so true hides the marker; file_sign works the same
        	// way.
        	if((Boolean)value)
        	{
        		visibility = View.GONE;
        	} else {
        		visibility = View.VISIBLE;
        	}
            view.setVisibility(visibility);
            return result;
        }
        if(view.getId() == R.id.file_sign)
        {
        	if((Boolean)value)
        	{
        		visibility = View.GONE;
        	} else {
        		visibility = View.VISIBLE;
        	}
            view.setVisibility(visibility);
            return result;
        }
        // Unlike the markers above, true shows the receipt mark.
        if(view.getId() == R.id.receipt_sign)
        {
        	if((Boolean)value)
        	{
        		visibility = View.VISIBLE;
        	} else {
        		visibility = View.GONE;
        	}
        	view.setVisibility(visibility);
        	return result;
        }
        if(view.getId() == R.id.activity_location)
        {
            // The location and time lines hide when their text is empty, and false is returned
            // either way.
            if(value == null || TextUtils.isEmpty(value.toString()))
                view.setVisibility(View.GONE);
            else
                view.setVisibility(View.VISIBLE);
            return false;
        }
        if(view.getId() == R.id.activity_time)
        {
            if(value == null || TextUtils.isEmpty(value.toString()))
                view.setVisibility(View.GONE);
            else
                view.setVisibility(View.VISIBLE);
            return false;
        }
        if(view.getId() == R.id.activity_location_time_panel && (value instanceof Boolean))
        {
            // True means neither location nor time is set, so the panel turns invisible but keeps
            // its space.
            if(((Boolean)value).booleanValue())
                state = 4;
            view.setVisibility(state);
            return true;
        }
        if(view.getId() == R.id.activity_location_plus && (value instanceof Boolean))
        {
        	if((Boolean)value)
        	{
        		visibility = View.GONE;
        	} else {
        		visibility = View.VISIBLE;
        	}
            view.setVisibility(visibility);
            return result;
        }
        if(view.getId() == R.id.v_list_item_divider && (value instanceof Boolean))
        {
        	// True only when the row above is in the same time group.
        	if((Boolean)value)
        	{
        		visibility = View.VISIBLE;


        	} else {
        		visibility = View.GONE;
        	}
            view.setVisibility(visibility);
            return false;
        }
        if(view.getId() == R.id.signature_panel && (value instanceof Boolean))
        {
        	int paddingTop = 0;
        	if((Boolean)value)
        	{
        		paddingTop = 0;
        	} else {
        		// 8 dp of top padding only when a location or time is shown.
        		paddingTop = DensityUtils.dpToPx(fragment.activity, 8F);
        	}
            view.setPadding(0, paddingTop, 0, 0);
            return result;
        }
        if(view.getId() == R.id.notice_item_set_read && (value instanceof Boolean))
        {
        	// For notices this is the read flag, and for entries the nothing-unread flag; true
        	// hides the mark-read button.
        	if((Boolean)value)
        	{
        		visibility = View.GONE;
        	} else {
        		visibility = View.VISIBLE;
        	}
        	view.setVisibility(visibility);
            return result;
        }
        if(view.getId() == R.id.sml_view && (value instanceof Boolean))
        {
            ((SwipeMenuLayout)view).quickClose();
            return result;
        }
        if(view.getId() == R.id.tv_unread_count && (value instanceof Boolean))
        {
           	// Only the Boolean visibility flag is handled here; the count text reaches this id as
           	// a String and falls through to false.
           	if((Boolean)value)
        	{
        		visibility = View.VISIBLE;
        	} else {
        		visibility = View.GONE;
        	}
            view.setVisibility(visibility);
            return result;
        } else
        {
        	return false;
        }
    }
}
