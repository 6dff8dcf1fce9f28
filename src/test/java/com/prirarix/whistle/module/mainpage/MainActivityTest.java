/*
 * Drives the main screen through its tab bar and checks which fragment pages are shown. Each test
 * starts from freshInstall and a sign-in through NoticeTestSupport. The first test switches from
 * home to mine to contacts, checking the selection state and which pages are hidden. The second
 * test rebuilds the activity after notices were pulled, and checks that the content frame shows
 * one page and that the notices page still has its two child fragments.
 */
package com.prirarix.whistle.module.mainpage;

import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static com.prirarix.whistle.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.prirarix.whistle.R;
import com.prirarix.whistle.module.contact.view.ContactsFragment;
import com.prirarix.whistle.module.mainpage.view.MainActivity;
import com.prirarix.whistle.module.notice.NoticeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main screen shows its tab bar and switches the page under it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tabBarSwitchesPages() throws Exception {
        freshInstall();
        // The user JSON carries only an id, a name and an skey, which is all the main screen needs
        // here.
        NoticeTestSupport.signIn("{\"user_id\":\"1001\",\"name\":\"张三\",\"skey\":\"k\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_main_tab_bar);
        assertTrue(tabs.getChildAt(MainActivity.TAB_HOME).isSelected());
        tabs.getChildAt(MainActivity.TAB_MINE).performClick();
        // The mine page counts as shown when the "setting" string appears under the content view.
        assertTrue(texts(main.contentView).contains(main.getString(R.string.setting)));

        tabs.getChildAt(MainActivity.TAB_CONTACTS).performClick();
        assertTrue(tabs.getChildAt(MainActivity.TAB_CONTACTS).isSelected());
        assertFalse(tabs.getChildAt(MainActivity.TAB_MINE).isSelected());
        boolean contactsShown = false;
        // Over all pages, contacts must be visible in at least one case, and every MinePage must
        // be hidden.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            contactsShown |= page instanceof ContactsFragment && !page.isHidden();
            assertTrue(!(page instanceof MainActivity.MinePage) || page.isHidden());
        }
        assertTrue(contactsShown);
    }

    @Test
    public void aRecreatedMainScreenShowsOnePage() throws Exception {
        freshInstall();
        NoticeTestSupport.signIn("{\"user_id\":\"1001\",\"name\":\"张三\",\"skey\":\"k\"}");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Notices are pulled on the first instance so that the recreated screen restores pages
        // that were used.
        NoticeTestSupport.pulledNotices(screen.get());
        MainActivity main = screen.recreate().get();
        int shown = 0;
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            // Only pages hosted in fl_main_content are counted, so child fragments of a page do
            // not add to the total.
            shown += page.getId() == R.id.fl_main_content && !page.isHidden() ? 1 : 0;
            if (page instanceof MainActivity.NoticesPage) {
                // Exactly two children after recreation: restoring them must not duplicate them.
                assertEquals(2, page.getChildFragmentManager().getFragments().size());
            }
        }
        assertEquals(1, shown);
    }
}
