/*
 * Holds the app configuration read from JSON with Gson, where the SerializedName fields map server
 * keys such as retrieve_pwd_url and module_name onto camel-case names. The constructor seeds
 * module_array with MineMenuManager.defaultModules, so a new bean starts with a default module
 * list. Most getters return fields as stored, while getReset_pwd_url, needShowBindPhone and
 * isLocalGround derive their results from the stored values.
 */
package com.prirarix.whistle.common.entity;

import com.google.gson.annotations.SerializedName;
import com.prirarix.whistle.module.mainpage.model.MineMenuManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppConfigBean implements Serializable {

    private String version_url = "";
    private String protocol_url = "";
    private String account_security_url;
    private String privacy_url = "";
    private String bind_phone_url;          // 手机绑定url
    @SerializedName("retrieve_pwd_url")
    private String backPasswordUrl;         // 找回密码Url

    @SerializedName("cloud_account_security_url")
    private String cloudAccountSecurityUrl;
    private String reset_pwd_url;
    private int password_change = 1;
    /**
     * Starts empty and is filled by the constructor; the getter hands out this same list, so
     * changes made by a caller alter the bean itself.
     */
    private List<String> module_array = new ArrayList<String>();

    @SerializedName("module_name")
    private List<String> moduleName;
    @SerializedName("module_name_en")
    private List<String> moduleNameEn;
    // 2、3 表示需要显示手机绑定
    private int login_bind;
    private String bind_tell;
    private String bind_mail;

    /**
     * Package-private, and appends every entry of MineMenuManager.defaultModules in array order to
     * the empty list, so a new bean holds exactly those modules.
     */
    AppConfigBean() {
        module_array.addAll(Arrays.asList(MineMenuManager.defaultModules));
    }

    private int cloudGround_status;  // 2 表示本地平台

    public String getVersion_url() {
        return version_url;
    }

    public String getProtocol_url() {
        return protocol_url;
    }

    /**
     * A null value is replaced by an empty string and kept in the field, so later calls skip the
     * check; the result is trimmed, e.g. "  abc " becomes "abc".
     */
    public String getReset_pwd_url() {
        if (reset_pwd_url == null) {
            reset_pwd_url = "";
        }
        return reset_pwd_url.trim();
    }

    public List<String> getModule_array() {
        return module_array;
    }

    public List<String> getModuleName() {
        return moduleName;
    }

    public List<String> getModuleNameEn() {
        return moduleNameEn;
    }

    public String getAccount_security_url() {
        return account_security_url;
    }

    public String getBind_phone_url() {
        return bind_phone_url;
    }

    public int getLogin_bind() {
        return login_bind;
    }

    public String getBind_tell() {
        return bind_tell;
    }

    public String getBind_mail() {
        return bind_mail;
    }

    /**
     * login_bind defaults to 0 when unset, so only an explicit 2 or 3 returns true, while 0, 1 or
     * 4 return false.
     */
    public boolean needShowBindPhone() {
        if (2 == login_bind || 3 == login_bind) {
            return true;
        } else {
            return false;
        }
    }

    public String getPrivacy_url() {
        return privacy_url;
    }

    public String getBackPasswordUrl() {
        return backPasswordUrl;
    }

    public String getCloudAccountSecurityUrl() {
        return cloudAccountSecurityUrl;
    }

    /**
     * cloudGround_status defaults to 0, so a local platform is reported only when the value 2 was
     * set.
     */
    public boolean isLocalGround() {
        return 2 == cloudGround_status;
    }
}
