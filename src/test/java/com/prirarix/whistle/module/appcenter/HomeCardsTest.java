/*
 * Tests the home page cards in Robolectric, each test starting from a fresh install with a student
 * signed in. The tests drive MainActivity's ListView and the card management and sort screens.
 * They find rows by their text and check both what the list shows and what the backend's
 * collectCard returns. The @After step deletes card 303 and adds card 302 back if 校园卡 is no longer
 * collected, so each test starts from the same set of cards. The last test feeds the adapter a
 * recycled row to check that a late answer for one card is not drawn into another.
 */
package com.prirarix.whistle.module.appcenter;

import static com.prirarix.whistle.AppTestSupport.freshInstall;
import static com.prirarix.whistle.AppTestSupport.handleAllAnswers;
import static com.prirarix.whistle.AppTestSupport.nextStarted;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.module.mainpage.HomeTestSupport.row;
import static com.prirarix.whistle.module.mainpage.HomeTestSupport.rowTexts;
import static com.prirarix.whistle.module.mainpage.HomeTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.module.appcenter.view.CardManageActivity;
import com.prirarix.whistle.module.appcenter.view.CardSortActivity;
import com.prirarix.whistle.module.mainpage.HomeTestSupport;
import com.prirarix.whistle.module.mainpage.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home cards: adding, ordering and hiding them. */
@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest {

    @Before
    public void signIn() throws Exception {
        freshInstall();
        HomeTestSupport.signIn(HomeTestSupport.STUDENT);
    }

    @After
    public void restoreTheCards() throws Exception {
        HomeTestSupport.ask("1001", "m=app&a=delCard&app_id=303");
        // 302 is added back only when 校园卡 is missing, which is the case after
        // hidesACardFromItsMenu, so no test leaves a duplicate behind.
        if (!HomeTestSupport.ask("1001", "m=app&a=collectCard").contains("校园卡")) {
            HomeTestSupport.ask("1001", "m=app&a=addCard&app_id=302");
        }
    }

    @Test
    public void addsACardAndPutsItFirst() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView home = (ListView) main.findViewById(R.id.lv_main);
        runUntil(() -> rowTexts(home).contains("管理卡片"));
        withText(row(home, "管理卡片"), "管理卡片").performClick();
        // The controller is kept so the manage screen can be destroyed later, which triggers the
        // reload the last check waits for.
        ActivityController<CardManageActivity> managing = Robolectric.buildActivity(CardManageActivity.class, nextStarted(main)).setup();
        CardManageActivity manage = managing.get();
        ListView cards = (ListView) manage.findViewById(R.id.service_lv);
        runUntil(() -> rowTexts(cards).contains("图书借阅"));

        row(cards, "图书借阅").findViewById(R.id.btn_card_add).performClick();
        // The add button is selected only after the backend accepts the card.
        runUntil(() -> row(cards, "图书借阅").findViewById(R.id.btn_card_add).isSelected());
        withText(manage.getWindow().getDecorView(), "排序").performClick();
        Intent sort = nextStarted(manage);
        assertEquals(CardSortActivity.class.getName(), sort.getComponent().getClassName());
        CardSortActivity sorting = Robolectric.buildActivity(CardSortActivity.class, sort).setup().get();
        RecyclerView drag = (RecyclerView) sorting.findViewById(R.id.rv_card_drag);
        // The newly added card comes last, after the two the student already has.
        assertEquals(Arrays.asList("今日课表", "校园卡", "图书借阅"), cardNames(drag));
        // The two drags move 图书借阅 to the top: [今日课表, 校园卡, 图书借阅] becomes [今日课表, 图书借阅, 校园卡] and then
        // [图书借阅, 今日课表, 校园卡].
        HomeTestSupport.drag(drag, 3, 2);
        HomeTestSupport.drag(drag, 2, 1);
        withText(sorting.getWindow().getDecorView(), "保存").performClick();
        runUntil(sorting::isFinishing);

        runUntil(() -> rowTexts(cards).indexOf("图书借阅") < rowTexts(cards).indexOf("今日课表"));
        String saved = HomeTestSupport.ask("1001", "m=app&a=collectCard");
        assertTrue(saved.indexOf("图书借阅") < saved.indexOf("今日课表"));
        // Leaving the card management tells the home page to reload its cards.
        managing.pause().stop().destroy();
        // The check indexOf >= 0 is needed because a missing card gives -1, which would also count
        // as coming before 今日课表.
        runUntil(() -> rowTexts(home).indexOf("图书借阅") >= 0
                && rowTexts(home).indexOf("图书借阅") < rowTexts(home).indexOf("今日课表"));
    }

    private static List<String> cardNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.card_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void hidesACardFromItsMenu() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView home = (ListView) main.findViewById(R.id.lv_main);
        runUntil(() -> rowTexts(home).contains("校园卡"));
        // The menu opens in a separate popup window, so topWindow is used to find the window that
        // holds the hide entry.
        row(home, "校园卡").findViewById(R.id.iv_card_menu).performClick();
        HomeTestSupport.topWindow(main, R.id.tv_card_menu_hide).findViewById(R.id.tv_card_menu_hide).performClick();
        runUntil(() -> !rowTexts(home).contains("校园卡"));
        // The backend check shows the hide is saved and not only removed from the list.
        assertFalse(HomeTestSupport.ask("1001", "m=app&a=collectCard").contains("校园卡"));
    }

    @Test
    public void showsTheTabsOfACard() throws Exception {
        // Card 303 is added on the backend before the home page loads, so its row is part of the
        // first list; @After deletes it again.
        HomeTestSupport.ask("1001", "m=app&a=addCard&app_id=303");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView home = (ListView) main.findViewById(R.id.lv_main);
        runUntil(() -> rowTexts(home).contains("图书借阅"));
        View card = row(home, "图书借阅");
        // The 当前 tab appears only once the card's content has arrived.
        runUntil(() -> withText(card, "当前") != null);
        // The row is measured again at the list's width with unbounded height, so the tab's height
        // comes from the current content; a collapsed tab would report 0.
        card.measure(View.MeasureSpec.makeMeasureSpec(home.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        card.layout(0, 0, card.getMeasuredWidth(), card.getMeasuredHeight());
        assertTrue(withText(card, "当前").getHeight() > 0);
    }

    @Test
    public void aRecycledCardKeepsShowingItsOwnApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView home = (ListView) main.findViewById(R.id.lv_main);
        // Rows are bound up to the first card, 今日课表, so that 校园卡's content is not fetched yet.
        int[] schedule = new int[1];
        // The matching position is kept in a one-element array because the lambda cannot assign a
        // local variable.
        runUntil(() -> {
            for (schedule[0] = 0; schedule[0] < home.getAdapter().getCount(); schedule[0]++) {
                if (withText(home.getAdapter().getView(schedule[0], null, home), "今日课表") != null) {
                    return true;
                }
            }
            return false;
        });
        View card = home.getAdapter().getView(schedule[0], null, home);
        runUntil(() -> withText(card, "高等数学") != null);
        // The row scrolls on to 校园卡, whose content is still on its way, and back before it comes.
        assertNotNull(withText(home.getAdapter().getView(schedule[0] + 1, card, home), "校园卡"));
        // Binding the same view back to its first position before 校园卡's answer arrives sets up the
        // case where a late answer could land in the wrong row.
        home.getAdapter().getView(schedule[0], card, home);
        handleAllAnswers();
        // 高等数学 is still shown after every pending answer is handled, so 校园卡's late content did not
        // replace the schedule in the recycled view.
        assertNotNull(withText(card, "高等数学"));
    }
}
