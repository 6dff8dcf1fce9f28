/*
 * Handles the school-app response at the end of the presenter's load chain. On success it stores
 * the category list in the presenter's shared allAppResult, whose collection list
 * AppListPresenter$2 has already set. It then has MyAppMangeHelper rebuild its manage state from
 * that result, appends the built manage list to the presenter's apps and passes the view a copy.
 * On failure a 404 puts the loading view into state 4, any other status shows the server message,
 * and the loading view is hidden in both cases.
 */
package com.prirarix.whistle.module.appcenter.presenter;

import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.module.appcenter.utils.MyAppMangeHelper;
import com.prirarix.whistle.module.appcenter.view.AppListView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public final class AppListPresenter$1 implements Consumer<DataObject<GetAllSchoolAppResultBean>> {
    final AppListPresenter presenter;
    final WhistleLoadingView loadingView;

    public AppListPresenter$1(final AppListPresenter presenter, final WhistleLoadingView loadingView) {
        this.presenter = presenter;
        this.loadingView = loadingView;
    }

    @Override
    public final void accept(final DataObject<GetAllSchoolAppResultBean> dataObject) throws Exception {
        if (dataObject.isOk()) {
            this.presenter.allAppResult.setCategory_list(dataObject.getData().getCategory_list());
            if (this.presenter.allAppResult != null) {
                MyAppMangeHelper.initManageData(this.presenter.allAppResult);
                // apps keeps the loaded list, and the view gets a separate copy, so
                // isAppListChanged can later compare the edited list against it.
                this.presenter.apps.addAll(MyAppMangeHelper.buildManageAppList());
                ((AppListView) this.presenter.view).showApps(new ArrayList(this.presenter.apps));
            }
        } else {
            if (dataObject.getStatus() == 404) {
                this.loadingView.setState(4);
            } else {
                ((AppListView) this.presenter.view).showMessage(dataObject.getMsg());
            }
            this.loadingView.hide();
        }
    }
}
