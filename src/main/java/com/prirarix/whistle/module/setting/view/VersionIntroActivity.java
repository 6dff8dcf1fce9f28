/*
 * Shows the version history screen by reading version_intro.json from assets, mapping it with Gson
 * into a VersionBean, and turning each of its school entries into one list row. onCreate calls
 * readVersionBean, reverses the entries, and builds one map per row with a version label, a joined
 * feature text and a divider padding. It hands these rows to an AppListAdapter that uses a single
 * row layout. If reading or parsing fails, the list is left without an adapter.
 */
package com.prirarix.whistle.module.setting.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.prirarix.baselib.swipeback.SwipeBackCallback;
import com.prirarix.baselib.swipeback.SwipeBackPresenter;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.entity.VersionBean;
import com.prirarix.whistle.common.utils.DensityUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.widget.AppListAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @category 版本更新简介
 */
public class VersionIntroActivity
        extends SwipeBackActivity<SwipeBackCallback, SwipeBackPresenter<SwipeBackCallback>> {
    private static final String TAG = VersionIntroActivity.class.getSimpleName();
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_intro);
        setIphoneTitle(R.string.version_intro);
        listView = $(R.id.lv);
        VersionBean versionBean = readVersionBean();
        // Nothing to show when the file could not be read.
        if (versionBean == null) {
            return;
        }
        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        // The two arrays are registered under the same layout key in matching order, so "version"
        // pairs with R.id.version and "fucntion" with R.id.func.
        String fields[] = new String[]{"version", "fucntion"};
        int ids[] = new int[]{R.id.version, R.id.func};
        Map<Integer, String[]> cellToFiledMaps = new HashMap<Integer, String[]>();
        cellToFiledMaps.put(R.layout.item_verision_intro, fields);
        Map<Integer, int[]> cellToIdsMaps = new HashMap<Integer, int[]>();
        cellToIdsMaps.put(R.layout.item_verision_intro, ids);
        AppListAdapter adpter = new AppListAdapter(this, datas,
                new int[]{R.layout.item_verision_intro}, cellToFiledMaps, cellToIdsMaps, 0, 0);
        adpter.useDividerPadding = true;
        List<VersionBean.SchoolBean> shoolcontent = versionBean.getSchool();

        // Reversing changes the bean's own list in place, so after this line the last element of
        // shoolcontent is the entry that came first in the file.
        Collections.reverse(shoolcontent);

        for (VersionBean.SchoolBean schoolBean : shoolcontent) {
            Map<String, Object> map = new HashMap<String, Object>();
            // A version of 2.1 gives the label V2.1.
            map.put(fields[0], "V" + schoolBean.getVersion());
            String funcStr = "";
            List<String> funcs = schoolBean.getFunc();
            if (funcs != null && funcs.size() > 0) {
                // Each feature gets a "- " prefix, with a newline between items but not after the
                // last, so [A, B] becomes "- A\n- B"; a null or empty list leaves an empty string.
                for (int i = 0; i < funcs.size(); i++) {
                    funcStr += "- " + schoolBean.getFunc().get(i);
                    if (i != schoolBean.getFunc().size() - 1) {
                        funcStr += "\n";
                    }
                }
            }

            map.put(fields[1], funcStr);
            // 最后一项的分割线不留边距
            map.put("divider_padding", shoolcontent.get(shoolcontent.size() - 1) == schoolBean ?
                    0 : DensityUtils.dp2px(this, 16.0F));
            // All rows are added before setAdapter below, so the list is complete when the adapter
            // is attached.
            datas.add(map);
        }

        listView.setAdapter(adpter);
    }

    /**
     * @category 读取assets 中的json 文件同时映射成javabean
     */
    private VersionBean readVersionBean() {
        BufferedReader bfr = null;
        VersionBean bean = null;
        try {
            // Any exception from opening, reading or Gson parsing is caught below and makes the
            // method return null.
            InputStream in = getResources().getAssets().open("version_intro.json");
            bfr = new BufferedReader(new InputStreamReader(in));
            String json = "";
            String line = null;
            while ((line = bfr.readLine()) != null) {
                // Each line is joined back with a newline, so the text passed to Gson keeps the
                // file's line structure.
                json += line + "\n";
            }
            LogUtils.debug(TAG, "version intro : " + json);
            bean = WhistleUtils.gson.fromJson(json, VersionBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // bfr stays null if open fails, leaving nothing to close; closing the BufferedReader
            // also closes the asset stream it wraps.
            if (bfr != null) {
                try {
                    bfr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bean;
    }

    @Override
    protected View createLeftView() {
        return generateDefaultLeftView();
    }
}
