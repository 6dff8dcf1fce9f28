/*
 * Holds a per-school configuration returned by the server, deserialized by Gson from JSON whose
 * keys match the field names, except where @SerializedName maps a snake_case key onto a camelCase
 * field. Most members are plain accessors. The rest turn integer status codes into booleans,
 * mostly by testing for exactly 1, so a missing key left at 0 reads as off. Field initializers
 * give the values for absent keys: customized starts at 1, and the tips and business statuses
 * start at -1. Nested beans describe the card background images and the disclaimer, and
 * Serializable lets the whole object graph be passed or stored as one.
 */
package com.prirarix.whistle.common.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CloudConfig implements Serializable {
    private String api_server;
    /**
     * Starts at 1 so that isCustomized reports true when the JSON omits the key; only an explicit
     * 0 turns it off.
     */
    private int customized = 1;
    private String icon_url;
    /**
     * No setter exists for set_flag, schedule_status or language_status, so these change only
     * through deserialization.
     */
    private int set_flag;
    private int schedule_status;//0 关闭；1 开启
    private String url_crash_upload;
    private String url_download;//具体下载链接有服务器返回
    private String url_main_server;
    /**
     * The setter's parameter keeps the JSON key name but writes this same field.
     */
    @SerializedName("url_websocket")
    private String urlWebSocket;
    private String url_upload;
    private String uploadurl_hx;
    private int uploadurl_overtime;
    private String name;
    private String domain;
    private String pinyin;
    private boolean default11;
    //  校园卡背景图片
    private String campuscard_bgd_img;
    private SchoolCardBg campuscard_bgd_img_new;
    private String memo;
    private String memo_ex;

    private String QRUrl;
    private String app_url;
    private AppConfigBean app_cfg; //动态配置各模块
    private int language_status;//语言切换：0 关闭；1 开启
    private int chat_status;// 聊天功能 0 关闭；1 开启
    private int is_scores;//本地获取成绩 0 关闭；1 开启
    private String and_umeng_app_key;
    private String and_umeng_app_secret;
    private String config_update_time;
    private String uploadvideourl;
    private RobotConfig robot;//内嵌机器人
    private CustomTitleBarBean ex_field;//新版个人中心自定义入口
    private int checkCas_flag;//登录成功后不校验cas状态
    //先理解为开关
    private int tips_status = -1;
    private int business_status = -1;
    @SerializedName("comment_status")
    private int commentStatus;//应用内评论开关：0 关闭，1 开启
    @SerializedName("robot_status")
    private int robotStatus; //内嵌机器人开关
    private DisclaimerBean disclaimer;
    /**
     * Has only a getter, which returns the list as is; it is null when the JSON has no auth_list
     * key.
     */
    private List<AppParamsBean> auth_list;

    public DisclaimerBean getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(DisclaimerBean disclaimer) {
        this.disclaimer = disclaimer;
    }

    public String getMemo_ex() {
        return memo_ex;
    }

    public void setMemo_ex(String memo_ex) {
        this.memo_ex = memo_ex;
    }

    public String getConfig_update_time() {
        return config_update_time;
    }

    public void setConfig_update_time(String config_update_time) {
        this.config_update_time = config_update_time;
    }

    /**
     * The accessor names drop the and_ prefix, but the JSON key stays and_umeng_app_key because
     * Gson reads the field name, not the accessor name.
     */
    public String getUmeng_app_key() {
        return and_umeng_app_key;
    }

    public void setUmeng_app_key(String umeng_app_key) {
        this.and_umeng_app_key = umeng_app_key;
    }

    public String getUmeng_app_secret() {
        return and_umeng_app_secret;
    }

    public void setUmeng_app_secret(String umeng_app_secret) {
        this.and_umeng_app_secret = umeng_app_secret;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public boolean isDefault11() {
        return default11;
    }

    public void setDefault11(boolean default11) {
        this.default11 = default11;
    }

    public String getUrl_crash_upload() {
        return url_crash_upload;
    }

    public void setUrl_crash_upload(String url_crash_upload) {
        this.url_crash_upload = url_crash_upload;
    }

    public String getUrl_download() {
        return url_download;
    }

    public void setUrl_download(String url_download) {
        this.url_download = url_download;
    }

    public String getUrl_main_server() {
        return url_main_server;
    }

    public void setUrl_main_server(String url_main_server) {
        this.url_main_server = url_main_server;
    }

    public String getUrl_upload() {
        return url_upload;
    }

    public void setUrl_upload(String url_upload) {
        this.url_upload = url_upload;
    }

    public String getUploadurl_hx() {
        return uploadurl_hx;
    }

    public String getUploadvideourl() {
        return uploadvideourl;
    }

    public void setUploadurl_hx(String uploadurl_hx) {
        this.uploadurl_hx = uploadurl_hx;
    }

    public int getUploadurl_overtime() {
        return uploadurl_overtime;
    }

    public void setUploadurl_overtime(int uploadurl_overtime) {
        this.uploadurl_overtime = uploadurl_overtime;
    }

    public String getUrlWebSocket() {
        return urlWebSocket;
    }

    public void setUrlWebSocket(String url_websocket) {
        this.urlWebSocket = url_websocket;
    }

    public String getMemo() {
        return memo;
    }

    public String getApi_server() {
        return api_server;
    }

    public void setApi_server(String urlRoot) {
        this.api_server = urlRoot;
    }

    public String getQRUrl() {
        return QRUrl;
    }

    public void setQRUrl(String QRUrl) {
        this.QRUrl = QRUrl;
    }

    public String getIcon_url() {
        return this.icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getCampuscard_bgd_img() {
        return this.campuscard_bgd_img;
    }

    public SchoolCardBg getCampuscard_bgd_img_new(){return this.campuscard_bgd_img_new;}

    public void setCampuscard_bgd_img_new(SchoolCardBg campuscard_bgd_img_new){
        this.campuscard_bgd_img_new = campuscard_bgd_img_new;
    }

    public void setCampuscard_bgd_img(String campuscard_bgd_img) {
        this.campuscard_bgd_img = campuscard_bgd_img;
    }

    public int getIs_scores() {
        return is_scores;
    }

    /**
     * Only exactly 1 counts as open; 0 and every other code, including an absent key, read as
     * closed.
     */
    public boolean isScoresOpen() {
        return is_scores == 1;
    }

    public CustomTitleBarBean getEx_field() {
        return ex_field;
    }

    public void setEx_field(CustomTitleBarBean ex_field) {
        this.ex_field = ex_field;
    }

    public int getCustomized() {
        return customized;
    }

    public void setCustomized(int customized) {
        this.customized = customized;
    }

    /**
     * Unlike the other flags this tests for non-zero, so any value but 0 counts as customized, for
     * example 2 or the default 1.
     */
    public boolean isCustomized() {
        return customized != 0;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public AppConfigBean getApp_cfg() {
        // Never returns null. When app_cfg is missing, a new empty AppConfigBean is built on each
        // call and is not stored, so changes made to it are not kept.
        return app_cfg == null ? new AppConfigBean() : app_cfg;
    }

    public void setApp_cfg(AppConfigBean app_cfg) {
        this.app_cfg = app_cfg;
    }

    public int getSet_flag() {
        return set_flag;
    }

    public boolean isScheduleOpen() {
        return 1 == schedule_status;
    }

    public int getChat_status() {
        return chat_status;
    }

    public void setChat_status(int chat_status) {
        this.chat_status = chat_status;
    }

    public boolean isChatOpen() {
        return (1 == chat_status);
    }

    public boolean isLanguageOpen() {
        return (1 == language_status);
    }

    public boolean showGift() {
        // True only when is_scores is 1, app_cfg is present and its module array lists "score".
        // The null check reads the field directly because getApp_cfg never yields null.
        // Short-circuiting keeps getModule_array from being called on a missing app_cfg.
        return isScoresOpen() && app_cfg != null && app_cfg.getModule_array().contains("score");
    }

    public int getCommentStatus() {
        return commentStatus;
    }

    public void setCommentStatus(int comment_status) {
        this.commentStatus = comment_status;
    }

    public boolean isAppCommentOpen() {
        return commentStatus == 1;
    }

    public int getRobotStatus() {
        return robotStatus;
    }

    public void setRobotStatus(int robot_status) {
        this.robotStatus = robot_status;
    }

    public boolean isRobotEnable() {
        return robotStatus == 1;
    }

    public RobotConfig getRobot() {
        return robot;
    }

    public void setRobot(RobotConfig robot) {
        this.robot = robot;
    }

    public boolean notNeedCheckCas() {
        // The flag defaults to 0, so an absent checkCas_flag means no check is needed; any
        // non-zero value, not only 1, means a check is needed.
        return this.checkCas_flag == 0;
    }

    public boolean isTipsOpen() {
        // Open for 0 as well as 1, and closed for any other value such as the default -1. For
        // example, a tips_status of 0 gives true here, while a chat_status of 0 gives false in
        // isChatOpen.
        return tips_status == 0 || tips_status == 1;
    }

    public boolean isBusinessOpen() {
        return business_status == 0 || business_status == 1;
    }

    public List<AppParamsBean> getAuthList() {
        return auth_list;
    }

    /**
     * Inner, non-static class holding the card background image values for student, teacher and
     * other users. Only getters are shown, so its fields are filled by deserialization.
     */
    public class SchoolCardBg implements Serializable {
        private String student_bkg_img;
        private String teacher_bkg_img;
        private String other_bkg_img;

        public String getOther_bkg_img() {
            return other_bkg_img;
        }

        public String getStudent_bkg_img() {
            return student_bkg_img;
        }

        public String getTeacher_bkg_img() {
            return teacher_bkg_img;
        }
    }

    public static class DisclaimerBean implements Serializable {
        /**
         * is_show : 0
         * is_read : 1
         * content : htmlText
         * title :
         */
        public int is_show;
        public int is_read;
        public String content;
        public String title;

        /**
         * Equal when the other object is a DisclaimerBean whose content and title both match this
         * one, with null matching only null; is_show and is_read are ignored. Otherwise it falls
         * back to Object.equals, which after the identity check above returns false.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof DisclaimerBean)){
                return false;
            }
            boolean temp = false;
            DisclaimerBean disclaimerBean = (DisclaimerBean)obj;
            if ((disclaimerBean.content == null ? content == null : disclaimerBean.content.equals(content))
                    && (disclaimerBean.title == null ? title == null : disclaimerBean.title.equals(title))){
                temp = true;
            }else{
                temp = super.equals(obj);
            }
            return temp;
        }

        /**
         * Both flags count as set only for exactly 1; with the sample values above, isShow returns
         * false and isRead returns true.
         */
        public boolean isShow() {
            return is_show == 1;
        }

        public boolean isRead() {
            return is_read == 1;
        }
    }
}
