package com.prirarix.whistle.common.manager;

import com.prirarix.whistle.common.entity.BaseOrgBean;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app-wide state of a receiver choice: which org nodes are selected (by path and id), and the
 * org trees loaded under each path.
 */
public class SelectionManager {
    private final Set<String> selected = new HashSet<>();
    private final Map<String, Object> treeMap = new HashMap<>();

    private static String keyOf(BaseOrgBean bean) {
        return bean.getSelectPath() + "-" + bean.getId();
    }

    public boolean isSelected(BaseOrgBean bean) {
        return selected.contains(keyOf(bean));
    }

    public void setSelected(boolean select, BaseOrgBean bean) {
        if (select) {
            selected.add(keyOf(bean));
        } else {
            selected.remove(keyOf(bean));
        }
    }

    /** Org trees by selection path ("path" or "path-id"). */
    public Map<String, Object> getTreeMap() {
        return treeMap;
    }

    /** What a receiver choice for relaying a notice gave: the token, filter and receivers JSON. */
    public String relayToken;
    public static String relayParam;
    public String receiverJson;

    public String getRelayToken() {
        return relayToken;
    }

    public static String getRelayParam() {
        return relayParam;
    }

    public String getReceiverJson() {
        return receiverJson;
    }

    /** Forgets the choice. */
    public void clear() {
        selected.clear();
        treeMap.clear();
        relayToken = null;
        relayParam = null;
        receiverJson = null;
    }
}
