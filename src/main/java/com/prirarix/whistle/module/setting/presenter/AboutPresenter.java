/*
 * Holds the About screen's update state and its logo tap counters. On attach it asks the server
 * for version info, stores it in updateInfo and sets hasNewVersion, and tells the view whether to
 * show the update marker. A failed request counts as no update. AboutActivity reads and writes
 * these fields directly in its click handler.
 */
package com.prirarix.whistle.module.setting.presenter;

import com.prirarix.baselib.swipeback.SwipeBackPresenter;
import com.prirarix.whistle.common.entity.UpdateInfo;
import com.prirarix.whistle.common.http.ApiClient;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpCallback;
import com.prirarix.whistle.common.http.HttpResponse2;
import com.prirarix.whistle.module.setting.view.UpdateView;

public final class AboutPresenter<T extends UpdateView> extends SwipeBackPresenter<T>
{
	public UpdateInfo updateInfo;
	public boolean hasNewVersion = false;
	/**
	 * The three tap fields are only updated by AboutActivity's logo handler, which counts taps
	 * less than 1000 ms apart.
	 */
	public long lastClickTime = 0L;
	public long clickTime = 0L;
	public int clickCount = 0;

	@Override
	protected final void onAttach()
	{
		super.onAttach();
		ApiClient.getInstance().checkUserVersion(new HttpCallback()
		{
			@Override
			public final void onSuccess(HttpResponse2 response)
			{
				DataObject dataObject = (DataObject) response.data;
				AboutPresenter.this.updateInfo = (UpdateInfo) dataObject.getData();
				// The response data is cast straight to UpdateInfo and used at once, so a success
				// response must carry version info.
				if (AboutPresenter.this.updateInfo.needUpdate())
				{
					((UpdateView) AboutPresenter.this.view).setUpdateAvailable(true);
					AboutPresenter.this.hasNewVersion = true;
				}
				else
				{
					((UpdateView) AboutPresenter.this.view).setUpdateAvailable(false);
					AboutPresenter.this.hasNewVersion = false;
				}
			}

			@Override
			public final void onFailure(HttpResponse2 response)
			{
				((UpdateView) AboutPresenter.this.view).setUpdateAvailable(false);
				AboutPresenter.this.hasNewVersion = false;
			}
		});
	}
}
