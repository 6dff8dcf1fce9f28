/*
 * Signs a student in and has a teacher send a notice with a unique title. The test waits until the
 * pulled notice list shows that notice, so it is stored locally. It then types a keyword into
 * SearchActivity and waits until the result list holds both a server app entry and that notice.
 */
package com.prirarix.whistle.module.search;

import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.AppTestSupport.texts;

import android.widget.EditText;
import android.widget.ListView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.module.notice.NoticeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Searching finds the school's apps (server) and the received notices (local). */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void typingFindsAppsAndNotices() throws Exception {
        freshInstall();
        NoticeTestSupport.signIn(NoticeTestSupport.STUDENT);
        // The nanoTime suffix keeps a notice from an earlier run from satisfying the search check.
        String title = NoticeTestSupport.teacherSends("成绩复核通知" + System.nanoTime(), "1001");
        ListView received = NoticeTestSupport.pulledNotices();
        runUntil(() -> NoticeTestSupport.row(received, title) != null);

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.item_search_et)).setText("成绩");
        runUntil(() -> texts(search.findViewById(R.id.act_search_rv_result)).contains("成绩查询")
                && texts(search.findViewById(R.id.act_search_rv_result)).contains(title));
    }
}
