/*
 * Models a node in a recipient tree (orgs, users, adhoc groups and labels) whose selection state
 * is kept in the application's shared SelectionManager, not in the node. Each node keeps per-kind
 * counts of selected descendants, which onChildSelectChanged pushes up the selectParent chain.
 * Selecting a node first clears its descendants' selections and counts, then lets the parent
 * select itself once all of its direct children are selected. Unselecting a node that sits under a
 * selected ancestor turns into unselecting that ancestor and selecting this node's siblings
 * instead. A node's children are looked up in the manager's tree map under "selectPath-id", and
 * its siblings under its select path alone.
 */
package com.prirarix.whistle.common.entity;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.manager.SelectionManager;
import com.prirarix.whistle.common.utils.LogUtils;

import java.util.List;

public abstract class BaseOrgBean extends BaseBean {

    protected String type;
    protected String lable_name;
    protected String name;
    /**
     * Also returned by getId, so tree-map keys and sibling id comparisons use this value for every
     * node kind.
     */
    protected String organization_id;
    protected String recv_user_lable;

    /**
     * These count selected descendants at any depth, since onChildSelectChanged adds at every
     * ancestor. The kind codes used throughout are 1 org, 2 user, 3 adhoc and 4 label.
     */
    protected int selectChildUserCount;
    protected int selectChildOrgCount;
    protected int selectChildAdhocCount;
    protected int selectChildLabelCount;
    /**
     * Only backupSelectChildCount writes these and only recoverySelectChildCount reads them;
     * before any backup they are 0.
     */
    protected int tempSelectChildUserCount;
    protected int tempSelectChildOrgCount;
    protected int tempSelectChildAdhocCount;
    protected int tempSelectChildLabelCount;

    public abstract boolean isSelectedFrom(AuthorityBean auth);
    public abstract void setSelectedFrom(AuthorityBean auth, boolean select);
    public abstract void removeSelectedFrom(AuthorityBean auth);
    public abstract boolean isParentSelectedFrom(AuthorityBean auth);
    /**
     * rebuildParentTree finds this node's select key in the returned list and writes this instance
     * into it, so the list must be one that can hold this node and accept set.
     */
    public abstract List<? extends BaseOrgBean> getTreeList(OrgTreeBean tree);
    public abstract int getSelectedChildCount(String path);

    protected boolean canChecked = true;
    /**
     * Every node reads and writes selection through the one manager the application returns;
     * transient keeps it out of any serialized form.
     */
    protected transient SelectionManager selectedManager = WhistleApplication.getInstance().getSelectionManager();

    public String getLable_name() {
        return lable_name;
    }

    public void setLable_name(String lable_name) {
        this.lable_name = lable_name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrganization_id() {
        return organization_id;
    }

    public void setOrganization_id(String organization_id) {
        this.organization_id = organization_id;
    }

    public String getRecv_user_lable() {
        return recv_user_lable;
    }

    public void setRecv_user_lable(String recv_user_lable) {
        this.recv_user_lable = recv_user_lable;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getId() {
        return organization_id;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isCanChecked() {
        return canChecked;
    }

    public void setCanChecked(boolean canChecked) {
        this.canChecked = canChecked;
    }


    public boolean isSelected() {
        return selectedManager.isSelected(this);
    }

    public void setSelected(boolean select) {
        setSelected(select, true);
    }

    public void setSelected(boolean select, boolean updateParent) {
        // This runs only when no checkable ancestor is selected. Ancestors drop this node's
        // selected descendants, which are about to be cleared, and count this node itself up or
        // down by one. Example: selecting an org holding 2 selected users gives ancestors user -2
        // and org +1.
        if (updateParent && selectParent != null) {
            if (!isParentSelected()) {
                selectParent.onChildSelectChanged(false, selectChildUserCount, 2);
                selectParent.onChildSelectChanged(false, selectChildOrgCount, 1);
                selectParent.onChildSelectChanged(false, selectChildAdhocCount, 3);
                selectParent.onChildSelectChanged(false, selectChildLabelCount, 4);
                selectParent.onChildSelectChanged(select, this.getReceiverType());
            }
        }

        // Descendants are cleared before this node is marked, so a selected node never has
        // selected descendants. The nested calls pass updateParent false, so ancestors are not
        // adjusted twice.
        removeSelectedChild();
        selectedManager.setSelected(select, this);
        // Unselecting under a selected ancestor cannot just clear this node, because it is covered
        // by the ancestor. The ancestor is unselected and the siblings are selected in its place.
        if (!select && isParentSelected()) {
            setOtherItemSelect();
        }

        // Selecting may complete the parent, which then selects itself and repeats the check one
        // level up.
        if (select && selectParent != null && selectParent.isCanChecked()) {
            selectParent.checkIsAllChildSelect();
        }
    }

    /**
     * Selected children are unselected without touching ancestors, and their own setSelected
     * clears their subtrees. Unselected org, adhoc and label children are recursed into only if
     * their counts show selections below them. Counters reset only when a child tree is loaded for
     * this node.
     */
    protected void removeSelectedChild() {
        OrgTreeBean treeBean = (OrgTreeBean) selectedManager.getTreeMap().get(getSelectPath() + "-" + getId());
        if (treeBean != null) {
            for (OrgUserBean child : treeBean.getUser()) {
                if (child.isSelected()) {
                    child.setSelected(false, false);
                }
            }

            for (OrgInfoBean child : treeBean.getOrg()) {
                if (child.isSelected()) {
                    child.setSelected(false, false);
                } else if (child.getSelectChildTotalCount() > 0) {
                    child.removeSelectedChild();
                }
            }

            for (AuthAdhocBean child : treeBean.getAdhoc()) {
                if (child.isSelected()) {
                    child.setSelected(false, false);
                } else if (child.getSelectChildTotalCount() > 0) {
                    child.removeSelectedChild();
                }
            }

            for (AuthLabelBean child : treeBean.getLabel()) {
                if (child.isSelected()) {
                    child.setSelected(false, false);
                } else if (child.getSelectChildTotalCount() > 0) {
                    child.removeSelectedChild();
                }
            }

            this.selectChildUserCount = 0;
            this.selectChildOrgCount = 0;
            this.selectChildAdhocCount = 0;
            this.selectChildLabelCount = 0;
        }
    }

    public void onChildSelectChanged(boolean isSelect, int type) {
        onChildSelectChanged(isSelect, 1, type);
    }

    /**
     * A count of 0 or less is ignored, so setSelected's blanket calls with zero counts do nothing.
     * An unknown type changes no counter here but still travels up. Example: selecting a user
     * under A under B adds 1 to the user count of both A and B.
     */
    public void onChildSelectChanged(boolean isSelect, int count, int type) {
        if (count > 0) {
            switch (type) {
                case 1:
                    this.selectChildOrgCount = isSelect ? this.selectChildOrgCount + count : this.selectChildOrgCount - count;
                    break;
                case 2:
                    this.selectChildUserCount = isSelect ? this.selectChildUserCount + count : this.selectChildUserCount - count;
                    break;
                case 3:
                    this.selectChildAdhocCount = isSelect ? this.selectChildAdhocCount + count : this.selectChildAdhocCount - count;
                    break;
                case 4:
                    this.selectChildLabelCount = isSelect ? this.selectChildLabelCount + count : this.selectChildLabelCount - count;
                    break;
                default:
                    break;
            }
            if (selectParent != null) {
                selectParent.onChildSelectChanged(isSelect, count, type);
            }
        }
    }

    /**
     * The parent is unselected first, which may repeat this step further up. Then every entry in
     * the list at this node's select path is selected, but for this node itself (same type and id).
     */
    private void setOtherItemSelect() {
        if (selectParent != null) {
            // Each sibling's setSelected(true) below may trigger checkIsAllChildSelect on the
            // parent. This node stays unselected, so the parent never reaches a full count from
            // this loop.
            selectParent.setSelected(false);
            OrgTreeBean orgTreeBean = (OrgTreeBean) selectedManager.getTreeMap().get(getSelectPath());
            if (orgTreeBean != null) {
                for (OrgUserBean child : orgTreeBean.getUser()) {
                    // The kind code is checked together with the id, so a sibling of another kind
                    // that shares this id is still selected.
                    if (!(getReceiverType() == 2 && child.getId().equals(this.getId()))) {
                        child.setSelected(true);
                    }
                }

                for (OrgInfoBean child : orgTreeBean.getOrg()) {
                    if (!(getReceiverType() == 1 && child.getId().equals(this.getId()))) {
                        child.setSelected(true);
                    }
                }

                for (AuthAdhocBean child : orgTreeBean.getAdhoc()) {
                    if (!(getReceiverType() == 3 && child.getId().equals(this.getId()))) {
                        child.setSelected(true);
                    }
                }

                for (AuthLabelBean child : orgTreeBean.getLabel()) {
                    if (!(getReceiverType() == 4 && child.getId().equals(this.getId()))) {
                        child.setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * 检测是否所有的子项都被选中
     */
    public void checkIsAllChildSelect() {
        // When the number of loaded direct children equals the number of those children that are
        // selected, this node selects itself. For example, 3 users + 2 orgs against 5 selected. No
        // tree or an empty tree changes nothing.
        String mapKey = getSelectPath() + "-" + getId();
        int childCount = 0;
        int selectedDirectCount = 0;
        OrgTreeBean item = (OrgTreeBean) selectedManager.getTreeMap().get(mapKey);
        if (item != null) {
            childCount = item.getOrg().size() + item.getUser().size() + item.getAdhoc().size() + item.getLabel().size();
            selectedDirectCount = countSelected(item.getOrg()) + countSelected(item.getUser()) + countSelected(item.getAdhoc()) + countSelected(item.getLabel());
        }
        if (childCount != 0) {
            // The descendant counters are only logged; the decision below compares direct
            // children.
            LogUtils.d(BaseOrgBean.class.getSimpleName(), getName() + " total : " + childCount);
            LogUtils.d(BaseOrgBean.class.getSimpleName(), getName() + " : " + selectChildUserCount + " - " + selectChildOrgCount + " - " + selectChildAdhocCount + " - " + selectChildLabelCount);
            // setSelected(true) ends by checking this node's own parent, so full selection keeps
            // climbing for as long as each level is complete.
            if (childCount == selectedDirectCount) {
                setSelected(true);
            }
        }
    }

    /**
     * Each child's state is asked of the selection manager, not read from a field.
     */
    private static int countSelected(List<? extends BaseOrgBean> list) {
        int count = 0;
        for (BaseOrgBean child : list) {
            if (child.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The walk stops at the first parent that is not checkable and returns false there, even when
     * an ancestor above it is selected.
     */
    public boolean isParentSelected() {
        if (selectParent != null && selectParent.isCanChecked()) {
            boolean parentSelect = selectParent.isSelected();
            if (!parentSelect) {
                parentSelect = selectParent.isParentSelected();
            }
            return parentSelect;
        }
        return false;
    }

    /**
     * removeSelectedChild uses this sum to skip subtrees with nothing selected.
     */
    public int getSelectChildTotalCount() {
        return selectChildUserCount + selectChildOrgCount + selectChildAdhocCount + selectChildLabelCount;
    }

    public void backupSelectChildCount() {
        tempSelectChildUserCount = selectChildUserCount;
        tempSelectChildOrgCount = selectChildOrgCount;
        tempSelectChildAdhocCount = selectChildAdhocCount;
        tempSelectChildLabelCount = selectChildLabelCount;
    }

    public void recoverySelectChildCount() {
        selectChildUserCount = tempSelectChildUserCount;
        selectChildOrgCount = tempSelectChildOrgCount;
        selectChildAdhocCount = tempSelectChildAdhocCount;
        selectChildLabelCount = tempSelectChildLabelCount;
    }

    /**
     * This replaces the entry with the same select key in the sibling list at this node's select
     * path with this instance, then does the same at the parent. Each ancestor's entry in its own
     * list thus becomes the object in this chain. With no match, or no list, the walk stops and
     * ancestors stay as they were.
     */
    public void rebuildParentTree() {
        OrgTreeBean orgTreeBean = (OrgTreeBean) selectedManager.getTreeMap().get(getSelectPath());
        if (orgTreeBean != null) {
            List<? extends BaseOrgBean > list = getTreeList(orgTreeBean);
            int position = -1;
            for (int i = 0; i < list.size(); i++) {
                BaseOrgBean sibling = list.get(i);
                if (sibling.getSelectKey().equals(getSelectKey())) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                ((List<BaseOrgBean>) list).set(position, this);
                if (selectParent != null) {
                    selectParent.rebuildParentTree();
                }
            }
        }
    }
}
