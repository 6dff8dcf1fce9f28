package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.prirarix.whistle.module.search.SearchActivity;

import java.util.Map;

/**
 * The routes of group "core", written by hand in the form arouter-compiler gives them (its
 * annotation processor does not run in this build); ARouter$$Root$$app names it.
 */
public class ARouter$$Group$$core implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        atlas.put("/core/main/search", RouteMeta.build(RouteType.ACTIVITY, SearchActivity.class,
                "/core/main/search", "core", null, -1, -2147483648));
    }
}
