/*
 * Hosts the five main pages under one title bar and switches between them with the tab bar at the
 * bottom. The tab constants double as indexes into pages and into the tab bar's children, so the
 * i-th child opens tab i. selectTab hides the current page and shows the new one, creating it on
 * first use and adding it with the tag "page" plus its index. After recreation, onCreate finds the
 * pages again by those tags. NoticesPage and MinePage are the pages of the notices and mine tabs.
 */
package com.prirarix.whistle.module.mainpage.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.calendar.view.CalendarListFragment;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.BaseFragment;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.module.contact.view.ContactsFragment;
import com.prirarix.whistle.module.mainpage.model.MenuItem;
import com.prirarix.whistle.module.mainpage.model.MineMenuManager;
import com.prirarix.whistle.module.notice.view.MyReceivedNoticeFragment;
import com.prirarix.whistle.module.notice.view.MySentNoticeFragment;
import com.prirarix.whistle.push.PushSdkInitializer;

import java.util.Calendar;

/**
 * The main screen: a tab bar at the bottom (home, notices, contacts, calendar, mine) and the current tab's page
 * above it. Pages are made when their tab is first chosen and kept while the screen lives. Back
 * goes to the current page first.
 */
public class MainActivity extends IphoneTitleBarActivity {
    public static final int TAB_HOME = 0;
    public static final int TAB_NOTICES = 1;
    public static final int TAB_CONTACTS = 2;
    public static final int TAB_CALENDAR = 3;
    public static final int TAB_MINE = 4;

    /** The container of the pages; the home page's popups anchor on it. */
    public View contentView;
    private LinearLayout tabBar;
    /**
     * One slot per tab, null until the tab is first chosen.
     */
    private final Fragment[] pages = new Fragment[5];
    /**
     * Starts at -1 so the first selectTab hides nothing and never returns early.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        contentView = findViewById(R.id.fl_main_content);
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
        // After recreation the fragment manager brings back the pages added before; they are found
        // by tag and all hidden. This is needed because currentTab is -1 again, and selectTab
        // would otherwise leave the page last shown visible beside home.
        if (savedInstanceState != null) {
            FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < pages.length; i++) {
                pages[i] = getSupportFragmentManager().findFragmentByTag("page" + i);
                if (pages[i] != null) {
                    restored.hide(pages[i]);
                }
            }
            // commitNow applies the hides before selectTab starts its own transaction.
            restored.commitNow();
        }
        selectTab(TAB_HOME);
        PushSdkInitializer.connectHuawei(this);
    }

    /** Shows the page of one tab and marks its button. */
    public void selectTab(int tab) {
        // Choosing the tab already shown does nothing.
        if (tab == currentTab) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(pages[currentTab]);
        }
        if (pages[tab] == null) {
            pages[tab] = createPage(tab);
            // The tag is "page" plus the tab index, e.g. "page2" for contacts, which is what
            // onCreate looks for after recreation.
            transaction.add(R.id.fl_main_content, pages[tab], "page" + tab);
        } else {
            transaction.show(pages[tab]);
        }
        // Committed at once, so pages[tab] is attached when a caller such as selectCalendarToday
        // uses it right after.
        transaction.commitNow();
        currentTab = tab;
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == tab);
        }
        // The title is the tab button's text, so every tab bar child must be a TextView.
        setIphoneTitle(((TextView) tabBar.getChildAt(tab)).getText().toString());
    }

    private Fragment createPage(int tab) {
        switch (tab) {
            case TAB_HOME:
                return new MainPageFragment();
            case TAB_NOTICES:
                return new NoticesPage();
            case TAB_CONTACTS:
                return new ContactsFragment();
            case TAB_CALENDAR:
                return new CalendarListFragment();
            default:
                // TAB_MINE and any other index give the mine page.
                return new MinePage();
        }
    }

    /** Opens the calendar on today, as a calendar notification asks. */
    public void selectCalendarToday() {
        // selectTab creates the calendar page if needed and commits at once, so the cast and the
        // scroll that follow find it.
        selectTab(TAB_CALENDAR);
        ((CalendarListFragment) pages[TAB_CALENDAR]).scrollTo(Calendar.getInstance());
    }

    @Override
    public void onBackPressed() {
        // Pages that are BaseFragments get Back first and consume it by returning true; other
        // pages, such as NoticesPage, leave it to the activity.
        Fragment page = pages[currentTab];
        if (!(page instanceof BaseFragment) || !((BaseFragment) page).onBackPressed()) {
            super.onBackPressed();
        }
    }

    /** The notices tab: the received notices, and the sent ones on their own page. */
    public static class NoticesPage extends Fragment {
        /**
         * Both lists are made along with this page; after recreation they are replaced by the ones
         * the child fragment manager restored.
         */
        private final Fragment[] lists = {new MyReceivedNoticeFragment(), new MySentNoticeFragment()};

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            final View page = inflater.inflate(R.layout.fragment_main_notices, container, false);
            final ViewGroup switcher = (ViewGroup) page.findViewById(R.id.ll_main_notice_switch);
            // On first creation both lists are added and the sent one is hidden. A restore finds
            // them by their tags and resets to the received list, which matches the switcher,
            // whose first child is marked just below.
            if (savedInstanceState == null) {
                getChildFragmentManager().beginTransaction().add(R.id.fl_main_notice_content, lists[0], "list0")
                        .add(R.id.fl_main_notice_content, lists[1], "list1").hide(lists[1]).commitNow();
            } else {
                lists[0] = getChildFragmentManager().findFragmentByTag("list0");
                lists[1] = getChildFragmentManager().findFragmentByTag("list1");
                getChildFragmentManager().beginTransaction().show(lists[0]).hide(lists[1]).commitNow();
            }
            switcher.getChildAt(0).setSelected(true);
            for (int i = 0; i < lists.length; i++) {
                final int shown = i;
                switcher.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switcher.getChildAt(shown).setSelected(true);
                        // With two lists, 1 - shown is the other one. Tapping child 1 selects it,
                        // deselects child 0, shows the sent list and hides the received one.
                        switcher.getChildAt(1 - shown).setSelected(false);
                        getChildFragmentManager().beginTransaction().show(lists[shown]).hide(lists[1 - shown]).commitNow();
                        // Only the sent list is told it is shown, and this happens each time its
                        // button is tapped.
                        if (shown == 1) {
                            ((MySentNoticeFragment) lists[1]).onPageShown();
                        }
                    }
                });
            }
            return page;
        }
    }

    /** The "mine" tab: the menu of {@link MineMenuManager}, one row an item. */
    public static class MinePage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            LinearLayout page = new LinearLayout(getActivity());
            page.setOrientation(LinearLayout.VERTICAL);
            // create is called before getMenuItems each time the page's view is made. Every item
            // becomes a row with its title, its icon on the left and its own click listener.
            MineMenuManager.create(getActivity());
            for (MenuItem item : MineMenuManager.getMenuItems()) {
                TextView row = (TextView) inflater.inflate(R.layout.item_main_mine_menu, page, false);
                row.setText(item.title);
                row.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
                row.setOnClickListener(item.listener);
                page.addView(row);
            }
            return page;
        }
    }
}
