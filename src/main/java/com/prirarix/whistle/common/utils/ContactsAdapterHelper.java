/*
 * Turns an organization tree into rows for a contact list: one row per sub-organization, then one
 * row per user. Each row is a map whose keys line up with the view ids bound in
 * item_list_org_tree. buildAdapter fills the shared dataList from buildUserList and gives
 * AppListAdapter a binder for the views that need typed data. buildUserList decides, row by row,
 * which buttons show and what a tap on the row, the call button or the message button does.
 * contactType, read from the fragment, changes these choices for gift picking (2) and message
 * forwarding (3).
 */
package com.prirarix.whistle.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMMessage;
import com.mikepenz.iconics.IconicsDrawable;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.info.AppInfoHelper;
import com.prirarix.whistle.common.listener.ForwardMessageClickListener;
import com.prirarix.whistle.common.listener.LoginClickListener;
import com.prirarix.whistle.common.listener.PhoneCallClickListener;
import com.prirarix.whistle.common.manager.ChatMessageHelper;
import com.prirarix.whistle.common.utils.imageloader.ImageLoaderUtils;
import com.prirarix.whistle.common.widget.AppListAdapter;
import com.prirarix.whistle.common.widget.CustomHeadView;
import com.prirarix.whistle.module.contact.view.ContactsActivity;
import com.prirarix.whistle.module.contact.view.ContactsFragment;
import com.prirarix.whistle.module.contact.view.OrgQueryParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lint suppression covers the Integer-keyed HashMaps built in buildAdapter.
 */
@SuppressLint("UseSparseArrays")
public final class ContactsAdapterHelper {

    /**
     * Set by buildAdapter before rows are built, and copied into every user row under the
     * showUserOrg key.
     */
    private boolean showUserOrg;

    // placeholder value for the has_phone_number key of org rows
    private OrgUserBean defaultUser = new OrgUserBean();

    // store the data to list
    public List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

    /**
     * The only row layout. Its id keys both the key array and the view id array that are handed to
     * the adapter.
     */
    private int[] layoutIds = new int[] { R.layout.item_list_org_tree };

    //the value of each item in the map
    private String[] keys = new String[] {
            "name",
            "head",
            "isOrg",
            "onItemClick",//onclick listener in clicking the entire item
            "show_phone",//whether to show the call button
            "show_msg",//whether to show the msg button
            "call",//onclick listener in clicking the call button
            "has_phone_number",//consists of three kinds of numbers,when one of them not empty,the call button in the item can be operated
            "send_msg",//onclick listener in clicking the msg button
            "showUserOrg",
            "userOrg",
            "isTeacher" };

    /**
     * A shared no-op given to the call and message slots of org rows and of rows in forward mode.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Has the same length (12) and order as keys, so entry i is the view for keys[i]. Some views
     * therefore appear more than once: the phone view takes show_phone, call and has_phone_number,
     * and the name view takes name and isTeacher.
     */
    private int[] viewIds = new int[] {
            R.id.tv_item_org_tree_name,
            R.id.iv_item_org_tree_head,
            R.id.iv_item_org_tree_arrow,
            R.id.ll_item_org_tree,
            R.id.iv_item_org_tree_phone,
            R.id.iv_item_org_tree_msg,
            R.id.iv_item_org_tree_phone,
            R.id.iv_item_org_tree_phone,
            R.id.iv_item_org_tree_msg,
            R.id.tv_item_user_desc,
            R.id.tv_item_user_desc,
            R.id.tv_item_org_tree_name };

    ContactsFragment contactView;
    Activity activity;
    /**
     * Refreshed from the fragment only when the activity is a ContactsActivity. Otherwise it keeps
     * its last value, which starts at 0.
     */
    int contactType;

    public ContactsAdapterHelper(ContactsFragment view, Activity activity) {
        contactView = view;
        this.activity = activity;
    }

    public BaseAdapter buildAdapter(OrgTreeBean orgTreeBean, boolean showUserOrg) {
        AppListAdapter adapter = null;
        this.showUserOrg = showUserOrg;
        // A null tree returns null and leaves dataList untouched. Otherwise the rows are rebuilt
        // with no keyword.
        if (null != orgTreeBean) {
            if (dataList.size() != 0) {
                dataList.clear();
            }
            dataList.addAll(buildUserList(orgTreeBean, null));
            Map<Integer, String[]> idStringMap = new HashMap<Integer, String[]>();
            idStringMap.put(layoutIds[0], keys);
            Map<Integer, int[]> idIntegerMap = new HashMap<Integer, int[]>();
            idIntegerMap.put(layoutIds[0], viewIds);

            adapter = new AppListAdapter(activity, dataList, layoutIds, idStringMap, idIntegerMap,
                    ImageLoaderUtils.defaultOptions);

            adapter.itemBinder = new AppListAdapter.ItemBinder() {
                @Override
                public boolean bind(View view, Object data, Object textRepresentation) {
                    // keys[1] stores the bean itself, so the head view gets a user avatar for user
                    // rows and an organization head for org rows.
                    if (view.getId() == R.id.iv_item_org_tree_head && data instanceof OrgUserBean) {
                        CustomHeadView ivusrHead = (CustomHeadView) view;
                        ivusrHead.setUser(((UserBean) data));
                    } else if (view.getId() == R.id.iv_item_org_tree_head && data instanceof OrgInfoBean) {
                        CustomHeadView ivusrHead = (CustomHeadView) view;
                        ivusrHead.showOrgHead((OrgInfoBean) data);
                    } else if (view.getId() == R.id.iv_item_org_tree_phone && data instanceof OrgUserBean) {
                        view.setEnabled(!TextUtils.isEmpty(((OrgUserBean) data).getCelphone())
                                || !TextUtils.isEmpty(((OrgUserBean) data).getLandline())
                                || !TextUtils.isEmpty(((OrgUserBean) data).getPhone_cornet()));
                    } else if (view.getId() == R.id.tv_item_org_tree_name && data instanceof Boolean) {
                        TextView textView = (TextView) view;
                        boolean isTeacher = (Boolean) data;
                        if (isTeacher) {
                            textView.setCompoundDrawablePadding((int) activity.getResources().getDimension(
                                    R.dimen.padding_flag_teacher));
                            IconicsDrawable drawable = new IconicsDrawable(activity, WhistleUtils.getTeacherIcon(activity))
                                    .sizeDp(16).colorRes(R.color.app_theme_color);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            textView.setCompoundDrawables(null, null, drawable, null);
                        }else{
                            textView.setCompoundDrawablePadding(0);
                            textView.setCompoundDrawables(null, null, null, null);
                        }
                    } else {
                        return false;
                    }
                    return true;

                }

            };
        }
        return adapter;
    }

    /**
     * Org rows come first, then user rows. A non-null keyWord is highlighted in each name. Null or
     * empty org and user lists add no rows, so an empty tree gives an empty list.
     */
    public List<Map<String, Object>> buildUserList(OrgTreeBean orgTreeBean, String keyWord) {
        final WhistleApplication application = WhistleApplication.getInstance();
        final boolean chatOpen = WhistleUtils.isChatOpen();
        if (activity instanceof ContactsActivity)
            contactType = contactView.contactType;
        List<Map<String, Object>> listResult = new ArrayList<Map<String, Object>>();

        List<OrgInfoBean> orgList = orgTreeBean.getOrg();
        if (orgList != null && orgList.size() != 0) {
            for (final OrgInfoBean orgBean : orgList) {
                Map<String, Object> map = new HashMap<String, Object>();
                if (null == keyWord) {
                    map.put(keys[0], orgBean.getName());
                } else {
                    map.put(keys[0], AppDialogUtils.highlightKeyword(activity, orgBean.getName(), keyWord));
                }
                map.put(keys[1], orgBean);
                map.put(keys[2], true);
                // Tapping an org row opens that organization's detail, using the fragment's
                // authType as read at tap time.
                map.put(keys[3], new ContinuousClickListener(1000) {

                    @Override
                    public void onContinuousClick(View v) {
                        OrgQueryParams orgQueryParams = new OrgQueryParams();
                        orgQueryParams.orgId = orgBean.getOrganization_id();
                        orgQueryParams.authType = contactView.authType;
                        contactView.openOrgDetail(orgBean.getName(), orgQueryParams);
                    }
                });
                // Org rows hide both buttons, get the no-op listeners and defaultUser, and show no
                // user org and no teacher flag.
                map.put(keys[4], false);
                map.put(keys[5], false);
                map.put(keys[6], emptyClickListener);
                map.put(keys[7], defaultUser);
                map.put(keys[8], emptyClickListener);
                map.put(keys[9], false);
                map.put(keys[10], "");
                map.put(keys[11], false);

                listResult.add(map);
            }
        }
        List<OrgUserBean> userList = orgTreeBean.getUser();
        if (userList != null && userList.size() != 0) {
            // contact type 3: forwarding a message to the picked user
            final boolean isForward = contactType == 3;
            // The message to forward comes from the activity intent. In forward mode with no
            // message there, an app message is built from the app extras instead.
            Intent intent = activity.getIntent();
            EMMessage message = intent.getParcelableExtra("im_message");
            if (isForward && null == message) {
                String appId = intent.getStringExtra("app_id");
                String appName = intent.getStringExtra("app_name");
                String appUrl = intent.getStringExtra("app_url");
                String appIconUrl = intent.getStringExtra("app_icon_url");
                message = ChatMessageHelper.createAppMessage(appId, appName, appUrl, appIconUrl, "");
            }

            AppInfoHelper appInfo = application.appInfo;
            appInfo.isPrivateCloud();
            // Forward mode hides the call button on every user row.
            boolean showPhone = !isForward;
            for (final OrgUserBean userBean : userList) {
                Map<String, Object> map = new HashMap<String, Object>();
                if (null == keyWord) {
                    map.put(keys[0], userBean.getName());
                } else {
                    map.put(keys[0], AppDialogUtils.highlightKeyword(activity, userBean.getName(), keyWord));
                }
                map.put(keys[1], userBean);
                map.put(keys[2], false);
                // In forward mode, ForwardMessageClickListener sends the message to the tapped
                // user. Otherwise the listener below handles gift picking or opens the user's
                // details.
                map.put(keys[3], isForward ? new ForwardMessageClickListener(activity, userBean, message)
                        : new ContinuousClickListener(1000) {

                            @Override
                            public void onContinuousClick(View v) {
                                // contact type 2: picking the receiver of a gift
                                if (contactType == 2) {
                                    // If serialization fails, the receiver extra is null but the
                                    // result is still returned as OK.
                                    String userStr = null;
                                    try {
                                        Gson gson = WhistleUtils.gson;
                                        userStr = gson.toJson(userBean);
                                    } catch (Exception e) {
                                        LogUtils.e("ContactsAdapterUtils", "gson parser error ...");
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra("key_gift_detail_receiver", userStr);
                                    activity.setResult(Activity.RESULT_OK, intent);
                                    activity.finish();

                                } else {
                                    WhistleUtils.openUserDetail(activity, userBean, 0);

                                }
                            }

                        });
                // hasNumberOne is true when all three numbers are empty.
                boolean hasNumberOne = TextUtils.isEmpty(userBean.getCelphone())
                        && TextUtils.isEmpty(userBean.getLandline()) && TextUtils.isEmpty(userBean.getPhone_cornet());
                // The call button shows only for another user, outside gift mode and forward mode,
                // and when at least one number exists. For example, a colleague with only a
                // landline in normal mode shows it.
                map.put(keys[4], !userBean.isSelf() && contactType != 2 && showPhone
                        && !hasNumberOne);
                // The message button also needs chat to be open, which is read once per build.
                map.put(keys[5], chatOpen && !userBean.isSelf() && contactType != 2
                        && !isForward);
                map.put(keys[6], isForward ? emptyClickListener : new PhoneCallClickListener(userBean, activity));
                map.put(keys[7], userBean);
                // The chat starts only from onLoginReady. A missing jid is built from the user id,
                // an underscore and the application domain; for example, user 42 on domain d gives
                // 42_d.
                map.put(keys[8], isForward ? emptyClickListener : new LoginClickListener() {

                    @Override
                    public void onLoginReady() {
                        String jId = userBean.getJid();
                        if (TextUtils.isEmpty(jId)) {
                            String uId = userBean.getUser_id();
                            jId = uId + "_" + application.getDomain();
                        }
                        WhistleUtils.startChat(activity, jId, userBean.getName(), userBean.getSex());

                    }
                });
                // showUserOrg and the org name feed the description view. isTeacher is true only
                // for the identity "teacher".
                map.put(keys[9], showUserOrg);
                map.put(keys[10], userBean.getOrg_name());
                map.put(keys[11], "teacher".equals(userBean.getIdentity()));
                listResult.add(map);
            }
        }
        return listResult;
    }
}
