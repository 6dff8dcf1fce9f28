/*
 * Enqueues the popup's download with the system DownloadManager when confirm is tapped. The work
 * is posted to the application handler while the popup is dismissed at once. The posted Runnable
 * keeps the popup reference, reads its downloadInfo, activity and listener, and writes the
 * enqueued id back into popup.downloadId.
 */
package com.prirarix.whistle.module.browser.view;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.utils.FileNameUtils;
import com.prirarix.whistle.common.utils.LogUtils;

import java.util.Map;

final class DownloadClickListener implements View.OnClickListener {

	final BrowserDownloadPopup popup;

	DownloadClickListener(BrowserDownloadPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		WhistleApplication.getInstance().getHandler().post(new Runnable() {

			@Override
			public void run() {
				String fileName = "";
				// The file name comes from Content-Disposition when that header is present; if it
				// is absent or yields an empty name, the name is derived from the URL, with the
				// Cookie header when headers exist.
				if (!TextUtils.isEmpty(popup.downloadInfo.contentDisposition)) {
					fileName = FileNameUtils.fromContentDisposition(popup.downloadInfo.contentDisposition);
				}
				if (TextUtils.isEmpty(fileName)) {
					fileName = FileNameUtils.fromUrl(popup.downloadInfo.url,
							popup.downloadInfo.headers != null ? popup.downloadInfo.headers.get("Cookie") : null);
				}

				LogUtils.e("FILE_NAME", "url --> " + popup.downloadInfo.url + " | File name -----> " + fileName);
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(popup.downloadInfo.url));
				// Allows mobile or Wi-Fi but not roaming, shows no system notification, and saves
				// under the public Downloads directory with the resolved name.
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
				request.setAllowedOverRoaming(false);
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
				// Every stored header, Cookie included, is copied onto the request; null or empty
				// headers add none.
				if (popup.downloadInfo.headers != null && popup.downloadInfo.headers.size() > 0) {
					for (Map.Entry<String, String> entry : popup.downloadInfo.headers.entrySet()) {
						request.addRequestHeader(entry.getKey(), entry.getValue());
					}
				}
				DownloadManager downloadManager = (DownloadManager) popup.activity.getSystemService(Context.DOWNLOAD_SERVICE);
				// enqueue returns the id kept on the popup; the listener is told only when one was
				// given.
				popup.downloadId = downloadManager.enqueue(request);

				if (popup.listener != null) {
					popup.listener.onDownloadStarted(popup.downloadId);
				}
			}
		});
		// Runs before the posted Runnable, so the popup closes without waiting for the enqueue.
		popup.popupWindow.dismiss();
	}
}
