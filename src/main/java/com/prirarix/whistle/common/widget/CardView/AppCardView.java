package com.prirarix.whistle.common.widget.CardView;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prirarix.baselib.image.ImageLoader2;
import com.prirarix.whistle.common.entity.AppCardItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Template 7: app icons with their names, four to a row; collapsed, only the first two rows show.
 */
public class AppCardView extends ListCardContentView<Object> {
    static final int COLUMNS = 4;

    public AppCardView(Context context) {
        super(context);
    }

    /** Takes the apps and lays them out in rows of {@link #COLUMNS}. */
    @Override
    public void setItems(List<Object> apps) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < apps.size(); i += COLUMNS) {
            rows.add(apps.subList(i, Math.min(apps.size(), i + COLUMNS)));
        }
        super.setItems(rows);
    }

    @Override
    View createRow(Object item) {
        List<?> apps = (List<?>) item;
        LinearLayout row = row(context);
        for (int i = 0; i < COLUMNS; i++) {
            AppCardItemBean app = i < apps.size() ? (AppCardItemBean) apps.get(i) : null;
            row.addView(app == null ? new View(context) : cell(context, app.getName(), app.getIcon(), app.getUrl()), weight(1));
        }
        return row;
    }

    /** One app: its icon over its name; a tap opens url. */
    static View cell(Context context, String name, String icon, String url) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        int size = (int) (context.getResources().getDisplayMetrics().density * 36);
        ImageView image = new ImageView(context);
        ImageLoader2.displayImage(context, icon, image);
        cell.addView(image, new LinearLayout.LayoutParams(size, size));
        cell.addView(note(context, name));
        openOnClick(cell, url);
        return cell;
    }
}
