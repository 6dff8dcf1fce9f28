package com.prirarix.whistle.module.mainpage;

import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.module.mainpage.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J13: the main screen shows its tab bar and the current tab's page. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void mineTabListsTheMenu() throws Exception {
        freshInstall();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_main_tab_bar);
        assertTrue(tabs.getChildAt(MainActivity.TAB_MINE).isSelected());
        ViewGroup page = (ViewGroup) main.contentView;
        assertTrue(page.getChildCount() > 0);
        assertTrue(((TextView) page.getChildAt(0)).getText().length() > 0);
    }
}
