package com.prirarix.whistle.common.entity;

import com.prirarix.whistle.common.app.WhistleApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * A user as the server sends it (login my_info, getUserInfo, org tree users). The signed-in user
 * also carries the login's verify, pword and CAS tickets. Nobody signed in is the one shared
 * instance getDefaultUser(), which callers compare by identity.
 */
public class UserBean extends BaseOrgBean implements Cloneable {

    private static UserBean defaultUser;

    private String id;
    private String user_id;
    private String jid;
    private String identity;
    private String skey;
    private String student_number;
    private String sex;
    private String head;
    private String celphone;
    private String landline;
    private String phone_cornet;
    private String email;
    private String landline_cornet;
    private String celphone_two;
    private String phone_cornet_two;
    private String celphone_three;
    private String phone_cornet_three;
    /** 1 when the caller may not see this user's details (school card). */
    private int without_detail_auth;
    private String org_name;
    private List<OrgInfoBean> org;
    private String short_url;
    /** From the login result, not from my_info. */
    private String verify;
    private String pword;
    private String casTgt;
    /** The login's tgtinfo, with expires turned into absolute seconds. */
    private List<TGTBean> tgtBeans;
    /** The ids of the user's organisation and its parents, comma-separated ("0" is the root). */
    private String path;
    /** The organisations that path names. */
    private List<OrgInfoBean> orgPath;
    /** The user's level of study. */
    private String pycc;
    /** The name's pinyin, for sorting member lists; dots may separate the syllables. */
    private String pinyin;
    /** "2" when the SMS copy of a notice or announcement could not be sent to this user. */
    private String sms_send_flag;

    public static synchronized UserBean getDefaultUser() {
        if (defaultUser == null) {
            defaultUser = new UserBean();
        }
        return defaultUser;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getIdentity() {
        return identity;
    }

    public String getSkey() {
        return skey;
    }

    public String getStudent_number() {
        return student_number;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getCelphone() {
        return celphone;
    }

    public boolean hasBindPhone() {
        return celphone != null && !celphone.isEmpty();
    }

    public String getLandline() {
        return landline;
    }

    public String getPhone_cornet() {
        return phone_cornet;
    }

    public String getLandline_cornet() {
        return landline_cornet;
    }

    public String getCelphone_two() {
        return celphone_two;
    }

    public String getPhone_cornet_two() {
        return phone_cornet_two;
    }

    public String getCelphone_three() {
        return celphone_three;
    }

    public String getPhone_cornet_three() {
        return phone_cornet_three;
    }

    public boolean isWithoutDetailAuth() {
        return without_detail_auth == 1;
    }

    public boolean isTeacher() {
        return "teacher".equals(identity);
    }

    /** A number and its short number, as one line of the user card. */
    private static String joinNumbers(String number, String cornet) {
        if (cornet == null || cornet.isEmpty()) {
            return number;
        }
        return number == null || number.isEmpty() ? cornet : number + " " + cornet;
    }

    public String getLandlineText() {
        return joinNumbers(landline, landline_cornet);
    }

    public String getPhoneText1() {
        return joinNumbers(celphone, phone_cornet);
    }

    public String getPhoneText2() {
        return joinNumbers(celphone_two, phone_cornet_two);
    }

    public String getPhoneText3() {
        return joinNumbers(celphone_three, phone_cornet_three);
    }

    /** Every number the user has, landline first. */
    public List<String> getPhoneList() {
        List<String> list = new ArrayList<>();
        for (String number : new String[] {landline, landline_cornet, celphone, phone_cornet, celphone_two,
                phone_cornet_two, celphone_three, phone_cornet_three}) {
            if (number != null && !number.isEmpty()) {
                list.add(number);
            }
        }
        return list;
    }

    /** The icon of each number of {@link #getPhoneList()}. */
    public List<Integer> getPhoneIconList() {
        List<Integer> icons = new ArrayList<>();
        for (String number : getPhoneList()) {
            icons.add(number.equals(landline) || number.equals(landline_cornet)
                    ? com.prirarix.whistle.R.drawable.icon_call_landline : com.prirarix.whistle.R.drawable.icon_call_phone);
        }
        return icons;
    }

    public String getEmail() {
        return email;
    }

    public String getOrg_name() {
        return org_name;
    }

    public List<OrgInfoBean> getOrg() {
        return org;
    }

    public void setShort_url(String short_url) {
        this.short_url = short_url;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public String getPword() {
        return pword;
    }

    public void setPword(String pword) {
        this.pword = pword;
    }

    public void setCasTgt(String casTgt) {
        this.casTgt = casTgt;
    }

    public List<TGTBean> getTgtBeans() {
        return tgtBeans;
    }

    public void setTgtBeans(List<TGTBean> tgtBeans) {
        this.tgtBeans = tgtBeans;
    }

    public String getPath() {
        return path;
    }

    public List<OrgInfoBean> getOrgPath() {
        return orgPath;
    }

    public String getPycc() {
        return pycc;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getSms_send_flag() {
        return sms_send_flag;
    }

    /**
     * True when this is the signed-in user.
     */
    public boolean isSelf() {
        return user_id != null && user_id.equals(WhistleApplication.getInstance().getMyUid());
    }

    @Override
    public int getReceiverType() {
        return 2;
    }

    @Override
    public boolean isSelectedFrom(AuthorityBean auth) {
        return auth.isSelected(this);
    }

    @Override
    public void setSelectedFrom(AuthorityBean auth, boolean select) {
        auth.setSelected(this, select);
    }

    @Override
    public void removeSelectedFrom(AuthorityBean auth) {
        auth.setSelected(this, false);
    }

    @Override
    public boolean isParentSelectedFrom(AuthorityBean auth) {
        return selectParent != null && (selectParent.isSelectedFrom(auth) || selectParent.isParentSelectedFrom(auth));
    }

    @Override
    public List<? extends BaseOrgBean> getTreeList(OrgTreeBean tree) {
        return tree.getUser();
    }

    /**
     * A user has no children.
     */
    @Override
    public int getSelectedChildCount(String path) {
        return 0;
    }
}
