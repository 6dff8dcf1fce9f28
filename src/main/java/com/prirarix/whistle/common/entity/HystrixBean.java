/*
 * Holds a seconds value and a list of module/action pairs, and buildApiList turns the pairs into
 * query-string fragments.
 */
package com.prirarix.whistle.common.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HystrixBean implements Serializable {
    /**
     * seconds : 1
     * data : [{"m":"mobile","a":"test"},{"m":"msche","a":"test"}]
     */
    private int seconds;
    /**
     * m : mobile
     * a : test
     */
    private List<ApiBean> data;

    public int getSeconds() {
        return seconds;
    }

    public List<ApiBean> getData() {
        return data;
    }

    public List<String> buildApiList() {
        // Builds a new list on each call, and data must be non-null. An entry with m "mobile" and
        // a "test" becomes "m=mobile&a=test", while an entry with either field null or empty is
        // skipped. Values are joined as they are, without URL encoding.
        List<String> apiList = new ArrayList<String>();
        for (ApiBean item : data) {
            String act = item.getA();
            String module = item.getM();
            if (!TextUtils.isEmpty(act) && !TextUtils.isEmpty(module)) {
                apiList.add("m=" + module + "&a=" + act);
            }
        }
        return apiList;
    }

    public class ApiBean implements Serializable {
        private String m;
        private String a;

        public String getM() {
            return m;
        }

        public String getA() {
            return a;
        }
    }
}
