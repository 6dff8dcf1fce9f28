// Stand-in for the Easemob/Hyphenate IM SDK's EMGroupManager: the groups the signed-in user joined,
// fetched from the IM server stand-in (BackendServer's /im/groups at System.getProperty("whistle.server")).
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Group side of the IM client. The joined groups are fetched from the IM server and kept in
 * memory; {@link #getGroup} and {@link #getAllGroups} answer from that list.
 */
public class EMGroupManager {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final List<EMGroup> joinedGroups = new ArrayList<>();

    /** Fetches the joined groups from the IM server (blocking); needs a signed-in IM user. */
    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        }
        List<EMGroup> groups = new ArrayList<>();
        try (Response response = CLIENT.newCall(new Request.Builder().url(System.getProperty("whistle.server")
                + "/im/groups?user=" + URLEncoder.encode(user, "UTF-8")).build()).execute()) {
            JSONArray list = new JSONObject(response.body().string()).getJSONArray("data");
            for (int i = 0; i < list.length(); i++) {
                JSONObject group = list.getJSONObject(i);
                groups.add(new EMGroup(group.getString("groupId"), group.getString("groupName"),
                        group.getInt("memberCount")));
            }
        } catch (Exception e) {
            throw new HyphenateException(EMError.SERVER_NOT_REACHABLE, String.valueOf(e));
        }
        synchronized (joinedGroups) {
            joinedGroups.clear();
            joinedGroups.addAll(groups);
        }
        return groups;
    }

    /** The joined group with this id from the last fetch, or null. */
    public EMGroup getGroup(String groupId) {
        synchronized (joinedGroups) {
            for (EMGroup group : joinedGroups) {
                if (group.getGroupId().equals(groupId)) {
                    return group;
                }
            }
        }
        return null;
    }

    /** The joined groups from the last fetch. */
    public List<EMGroup> getAllGroups() {
        synchronized (joinedGroups) {
            return new ArrayList<>(joinedGroups);
        }
    }

    /** Groups live in memory only; there is no local store to load from. */
    public void loadAllGroups() {
    }
}
