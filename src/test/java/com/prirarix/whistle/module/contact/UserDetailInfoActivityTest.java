/*
 * Opens user cards as a contact row does and checks what each card offers. openCard passes a
 * UserBean holding only user_id to openUserDetail from a plain host Activity, then builds the card
 * from the intent that was started; the profile itself loads afterwards. The tests cover another
 * user's card with a dialable phone, a card whose details the server refuses, and the signed-in
 * user's own card.
 */
package com.prirarix.whistle.module.contact;

import static com.prirarix.whistle.AppTestSupport.nextStarted;
import static com.prirarix.whistle.AppTestSupport.runUntil;
import static com.prirarix.whistle.AppTestSupport.texts;
import static com.prirarix.whistle.module.chat.ChatTestSupport.signIn;
import static com.prirarix.whistle.module.chat.ChatTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.contact.view.UserDetailInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A user's card, opened as a contact row opens it. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailInfoActivityTest {

    private static UserDetailInfoActivity openCard(String userId) {
        Activity contacts = Robolectric.buildActivity(Activity.class).setup().get();
        // The bean carries nothing but user_id, so everything else on the card has to come from
        // loading.
        WhistleUtils.openUserDetail(contacts, WhistleUtils.gson.fromJson("{\"user_id\":\"" + userId + "\"}", UserBean.class), 0);
        return Robolectric.buildActivity(UserDetailInfoActivity.class, nextStarted(contacts)).setup().get();
    }

    @Test
    public void anotherUsersCardShowsTheProfileAndDialsTheirPhone() throws Exception {
        signIn("1001");
        UserDetailInfoActivity card = openCard("1002");
        TextView name = (TextView) card.findViewById(R.id.card_personal_name);
        // The name appears only after the profile loads, so it is polled for.
        runUntil(() -> "李老师".contentEquals(name.getText()));
        // The action button is checked after the name has loaded, without a further wait.
        assertEquals("发消息", ((TextView) card.findViewById(R.id.card_personal_edit)).getText().toString());
        View info = card.findViewById(R.id.card_personal_info_panel);
        assertTrue(texts(info).contains("010-62780001"));
        // Tapping the mobile number must start a dial intent for it.
        withText(info, "13900000002").performClick();
        Intent dial = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is passed as a tel: URI, e.g. tel:13900000002.
        assertEquals("tel:13900000002", dial.getDataString());
    }

    @Test
    public void detailDeniedByTheSchoolShowsNoPermission() throws Exception {
        signIn("1001");
        UserDetailInfoActivity card = openCard("1003");
        // Waits for a text beginning with the no-permission notice.
        runUntil(() -> texts(card.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("无权限查看")));
        // The refused user's name must not reach the card.
        assertFalse("王五".contentEquals(((TextView) card.findViewById(R.id.card_personal_name)).getText()));
    }

    @Test
    public void ownCardOffersEditingAndNoCalls() throws Exception {
        signIn("1001");
        UserDetailInfoActivity card = openCard("1001");
        TextView button = (TextView) card.findViewById(R.id.card_personal_edit);
        runUntil(() -> "编辑资料".contentEquals(button.getText()));
        ViewGroup info = (ViewGroup) card.findViewById(R.id.card_personal_info_panel);
        info.getChildAt(0).performClick(); // 张三's own phone (other tests may change its number)
        // No activity may be started when the user taps their own phone.
        assertNull(shadowOf(card).getNextStartedActivity());
    }
}
