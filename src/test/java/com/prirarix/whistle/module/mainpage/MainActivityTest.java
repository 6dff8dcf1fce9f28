package com.prirarix.whistle.module.mainpage;

import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static com.prirarix.whistle.AppTestSupport.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.contact.view.ContactsFragment;
import com.prirarix.whistle.module.mainpage.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J13: the main screen shows its tab bar and switches the page under it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tabBarSwitchesPages() throws Exception {
        freshInstall();
        WhistleApplication app = WhistleApplication.getInstance();
        app.initServices();
        app.setCloudConfig(WhistleUtils.gson.fromJson("{\"name\":\"示范大学\",\"domain\":\"demo.edu.example\","
                + "\"api_server\":\"https://api.demo.edu.example\"}", CloudConfig.class));
        app.setUser(WhistleUtils.gson.fromJson("{\"user_id\":\"1001\",\"name\":\"张三\",\"skey\":\"k\"}", UserBean.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_main_tab_bar);
        assertTrue(tabs.getChildAt(MainActivity.TAB_HOME).isSelected());
        tabs.getChildAt(MainActivity.TAB_MINE).performClick();
        assertTrue(texts(main.contentView).contains(main.getString(R.string.setting)));

        tabs.getChildAt(MainActivity.TAB_CONTACTS).performClick();
        assertTrue(tabs.getChildAt(MainActivity.TAB_CONTACTS).isSelected());
        assertFalse(tabs.getChildAt(MainActivity.TAB_MINE).isSelected());
        boolean contactsShown = false;
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            contactsShown |= page instanceof ContactsFragment && !page.isHidden();
            assertTrue(!(page instanceof MainActivity.MinePage) || page.isHidden());
        }
        assertTrue(contactsShown);
    }
}
