/*
 * Turns the app-search response into list rows and then chains the next request. apply replaces
 * the presenter's shared items list with one type-2 SearchItem per returned app and keeps the
 * whole app as JSON in appJson. It then returns a new Observable built from a SearchRequest for
 * the same keyword, so the stream continues once the apps are stored.
 */
package com.prirarix.whistle.module.search.apps;

import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.SearchRequest;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.module.search.model.SearchItem;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

public final class SearchAppsMapper
		implements Function {
	final SearchAppsPresenter presenter;
	final String keyword;

	public SearchAppsMapper(SearchAppsPresenter presenter, String keyword) {
		this.presenter = presenter;
		this.keyword = keyword;
	}

	@Override
	public final Object apply(Object response) throws Exception {
		GetAllSchoolAppResultBean result = (GetAllSchoolAppResultBean) ((DataObject) response).getData();
		// Clearing first keeps results from an earlier keyword out of this list; a null or empty
		// response leaves items empty.
		this.presenter.items.clear();
		if ((result != null) && (result.getList_data() != null)
				&& (result.getList_data().size() != 0)) {
			for (AppBean app : result.getList_data()) {
				SearchItem item = new SearchItem();
				item.id = app.getApp_id();
				item.icon = app.getIcon();
				item.text = app.getApp_name();
				item.type = 2;
				item.appJson = WhistleUtils.gson.toJson(app);
				this.presenter.items.add(item);
			}
		} else {
			this.presenter.items.clear();
		}
		return Observable.create(new SearchRequest(this.keyword));
	}
}
