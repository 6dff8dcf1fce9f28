package com.prirarix.whistle.module.mainpage.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.module.mainpage.model.MenuItem;
import com.prirarix.whistle.module.mainpage.model.MineMenuManager;

/**
 * The main screen: a tab bar at the bottom and the current tab's page above it. The "mine" tab
 * lists the menu of {@link MineMenuManager}. Back goes to the current tab first.
 */
public class MainActivity extends IphoneTitleBarActivity {
    /** The tab bar's tab for "mine". */
    public static final int TAB_MINE = 0;

    /** The page of the current tab; the home page's popups anchor on it. */
    public View contentView;
    private LinearLayout tabBar;
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabBar = (LinearLayout) findViewById(R.id.ll_main_tab_bar);
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            final int tab = i;
            tabBar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
        }
        selectTab(TAB_MINE);
    }

    /** Shows the page of one tab and marks its button. */
    public void selectTab(int tab) {
        if (tab == currentTab) {
            return;
        }
        currentTab = tab;
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == tab);
        }
        ViewGroup container = (ViewGroup) findViewById(R.id.fl_main_content);
        container.removeAllViews();
        setIphoneTitle(((TextView) tabBar.getChildAt(tab)).getText().toString());
        contentView = createMinePage();
        container.addView(contentView);
    }

    private View createMinePage() {
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        MineMenuManager.create(this);
        for (MenuItem item : MineMenuManager.getMenuItems()) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_main_mine_menu, page, false);
            row.setText(item.title);
            row.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            row.setOnClickListener(item.listener);
            page.addView(row);
        }
        return page;
    }
}
