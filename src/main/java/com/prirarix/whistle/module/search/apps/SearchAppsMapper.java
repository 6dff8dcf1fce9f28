package com.prirarix.whistle.module.search.apps;

import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.SearchRequest;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.search.model.SearchItem;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

/**
 * Turns a school app result into type 2 search items, the type AppItemDelegate renders, and
 * replaces the presenter's list with them.
 */
public final class SearchAppsMapper
		implements Function {
	final SearchAppsPresenter presenter;
	final String keyword;

	public SearchAppsMapper(SearchAppsPresenter paramSearchAppsPresenter, String paramString) {
		this.presenter = paramSearchAppsPresenter;
		this.keyword = paramString;
	}

	@Override
	public final Object apply(Object paramObject) throws Exception {
		GetAllSchoolAppResultBean localResultBean = (GetAllSchoolAppResultBean) ((DataObject) paramObject).getData();
		// Cleared first so items from an earlier query never remain; with null or empty data the
		// list simply stays empty.
		this.presenter.items.clear();
		if ((localResultBean != null) && (localResultBean.getList_data() != null)
				&& (localResultBean.getList_data().size() != 0)) {
			for (AppBean localAppBean : localResultBean.getList_data()) {
				SearchItem localSearchItem = new SearchItem();
				localSearchItem.id = localAppBean.getApp_id();
				localSearchItem.icon = localAppBean.getIcon();
				localSearchItem.text = localAppBean.getApp_name();
				localSearchItem.type = 2;
				// The whole app bean is kept as JSON alongside the display fields.
				localSearchItem.appJson = WhistleUtils.gson.toJson(localAppBean);
				this.presenter.items.add(localSearchItem);
			}
		} else {
			this.presenter.items.clear();
		}
		return Observable.create(new SearchRequest(this.keyword));
	}
}
