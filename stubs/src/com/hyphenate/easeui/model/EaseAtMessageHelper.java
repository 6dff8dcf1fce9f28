// Stand-in for the EaseUI chat-UI library's EaseAtMessageHelper: the @-mentions being typed and the
// groups with an unread @-me message.
package com.hyphenate.easeui.model;

import com.hyphenate.easeui.EaseConstant;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the users mentioned in the message being typed (each inserted as "@name" + AT_MARK) and
 * the groups in which someone mentioned the signed-in user.
 */
public class EaseAtMessageHelper {
    private static final EaseAtMessageHelper INSTANCE = new EaseAtMessageHelper();

    private final List<AtInfo> toAtUserList = new ArrayList<>();
    private final Set<String> atMeGroups = new HashSet<>();

    public static EaseAtMessageHelper get() {
        return INSTANCE;
    }

    /** Records a user mentioned in the text being typed. */
    public void addAtUser(String name) {
        toAtUserList.add(new AtInfo(name));
    }

    /** The recorded mentions whose "@name" + AT_MARK is still in the text. */
    public List<AtInfo> getAtInfoList(String text) {
        List<AtInfo> list = new ArrayList<>();
        for (AtInfo info : toAtUserList) {
            if (text.contains("@" + info.name + EaseConstant.AT_MARK)) {
                list.add(info);
            }
        }
        return list;
    }

    public void cleanToAtUserList() {
        toAtUserList.clear();
    }

    /** Restores the mentions of a saved draft. */
    public void initToAtUserList(List<AtInfo> list) {
        toAtUserList.clear();
        if (list != null) {
            toAtUserList.addAll(list);
        }
    }

    /** Marks the group as having an unread message that mentions the signed-in user. */
    public void addAtMeGroup(String groupId) {
        atMeGroups.add(groupId);
    }

    /** The @-me mark of the group is seen. */
    public void removeAtMeGroup(String groupId) {
        atMeGroups.remove(groupId);
    }
}
