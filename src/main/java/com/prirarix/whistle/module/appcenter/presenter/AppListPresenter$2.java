/*
 * Runs inside flatMap on the favourites response as the first step of the presenter's load chain.
 * On success it stores the favourites as the collection list of the presenter's shared
 * allAppResult and returns the school-app request for AppListPresenter$1 to consume. On failure it
 * reports the error instead: state 4 on the loading view for a 404, the server message otherwise.
 */
package com.prirarix.whistle.module.appcenter.presenter;

import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.common.entity.GetAllFavoriteResultBean;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.http.ApiWrapper;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.module.appcenter.view.AppListView;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

public final class AppListPresenter$2 implements Function<DataObject<GetAllFavoriteResultBean>, Observable<DataObject<GetAllSchoolAppResultBean>>> {
    final AppListPresenter presenter;
    final WhistleLoadingView loadingView;

    public AppListPresenter$2(final AppListPresenter presenter, final WhistleLoadingView loadingView) {
        this.presenter = presenter;
        this.loadingView = loadingView;
    }

    @Override
    public final Observable<DataObject<GetAllSchoolAppResultBean>> apply(final DataObject<GetAllFavoriteResultBean> dataObject) throws Exception {
        Observable<DataObject<GetAllSchoolAppResultBean>> schoolApps = Observable.empty();
        if (dataObject.isOk()) {
            // AppListPresenter$1 later passes allAppResult to initManageData, which reads this
            // collection list, so it has to be set before the second request starts.
            this.presenter.allAppResult.setCollection_list(dataObject.getData());
            schoolApps = ApiWrapper.getSchoolApps();
        } else {
            if (dataObject.getStatus() == 404) {
                this.loadingView.setState(4);
            } else {
                ((AppListView) this.presenter.view).showMessage(dataObject.getMsg());
            }
        }
        // This is empty when the favourites call fails, and no school-app request is made then.
        return schoolApps;
    }
}
