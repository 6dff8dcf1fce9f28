package com.prirarix.whistle.common.manager;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.CardInfoBean;
import com.prirarix.whistle.common.entity.CardListResultBean;
import com.prirarix.whistle.common.history.PreferenceUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The home cards kept on the device: the card list (pref key_card_app_list) and each card's
 * answer by its cache key, the card url plus its query (pref key_card_data_list), so cards show at
 * once and without network. The home page clears both when it reloads the list.
 */
public class CardCacheManager {
    public CardListResultBean cardList;
    public final Map<String, CardInfoBean> cards = new HashMap<>();

    public CardCacheManager() {
        String list = PreferenceUtils.getString("key_card_app_list", "");
        if (!TextUtils.isEmpty(list)) {
            cardList = WhistleUtils.gson.fromJson(list, CardListResultBean.class);
        }
        String data = PreferenceUtils.getString("key_card_data_list", "");
        if (!TextUtils.isEmpty(data)) {
            Map<String, CardInfoBean> saved = WhistleUtils.gson.fromJson(data,
                    new TypeToken<HashMap<String, CardInfoBean>>() {}.getType());
            cards.putAll(saved);
        }
    }

    public CardInfoBean getCachedCardInfo(String key) {
        return cards.get(key);
    }

    /** Saves the card list. */
    public void save() {
        PreferenceUtils.putString("key_card_app_list", WhistleUtils.gson.toJson(cardList));
    }

    /** Saves the cards' answers. */
    public void saveCardData() {
        PreferenceUtils.putString("key_card_data_list", WhistleUtils.gson.toJson(cards));
    }

    /** Sets the badge count of the card with this url (every tab of it). */
    public void updateTips(String url, int tips) {
        for (Map.Entry<String, CardInfoBean> e : cards.entrySet()) {
            if (e.getKey().startsWith(url) && e.getValue().getGlobal() != null) {
                e.getValue().getGlobal().setTips(tips);
            }
        }
        saveCardData();
    }
}
