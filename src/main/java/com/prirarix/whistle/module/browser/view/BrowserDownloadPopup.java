/*
 * Shows a full-width confirm popup at the bottom of the activity for one browser download and
 * holds the state the confirm handler reads. show creates a fresh instance, fills its fields and
 * inflates the layout. It shows a file name from the Content-Disposition header, or from the URL
 * when that name is empty. Confirm goes to a DownloadClickListener and cancel goes to
 * dismissClickListener, after which the instance is stored in sInstance. downloadId starts at
 * defaultId (-1), takes the DownloadManager id once confirm runs, and returns to -1 on cancel.
 */
package com.prirarix.whistle.module.browser.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.DownloadInfo;
import com.prirarix.whistle.common.utils.FileNameUtils;

public final class BrowserDownloadPopup {

	PopupWindow popupWindow;

	Activity activity;

	View anchorView;

	DownloadIdCallback listener;

	DownloadInfo downloadInfo;

	/**
	 * Sentinel for "nothing enqueued"; written into downloadId by show and by the cancel handler.
	 */
	final private int defaultId = -1;

	long downloadId;

	/**
	 * Last popup created by show; each call replaces it and nothing here clears it.
	 */
	static BrowserDownloadPopup sInstance;

	BrowserDownloadPopup() {

	}

	/**
	 * Asks at the bottom of the activity whether to download the file; "download" hands it to
	 * DownloadManager (DownloadClickListener), and listener gets the download id.
	 */
	public static void show(Activity activity, View anchorView, DownloadInfo downloadInfo, DownloadIdCallback listener) {
		BrowserDownloadPopup popup = new BrowserDownloadPopup();
		popup.activity = activity;
		popup.anchorView = anchorView;
		popup.downloadInfo = downloadInfo;
		popup.listener = listener;
		popup.downloadId = popup.defaultId;
		View layout = LayoutInflater.from(activity).inflate(R.layout.popup_browser_download, null);
		// Display-only name; the URL fallback gets a null cookie, while the confirm path passes
		// the Cookie header.
		String fileName = FileNameUtils.fromContentDisposition(downloadInfo.contentDisposition);
		((TextView) layout.findViewById(R.id.tv_download_file_name)).setText(TextUtils.isEmpty(fileName)
				? FileNameUtils.fromUrl(downloadInfo.url, null) : fileName);
		layout.findViewById(R.id.btn_download_confirm).setOnClickListener(new DownloadClickListener(popup));
		layout.findViewById(R.id.btn_download_cancel).setOnClickListener(popup.dismissClickListener);
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; true makes the window
		// focusable.
		popup.popupWindow = new PopupWindow(layout, -1, -2, true);
		popup.popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		sInstance = popup;
	}

	public interface DownloadIdCallback {
		void onDownloadStarted(long id);
	}

	View.OnClickListener dismissClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			downloadId = defaultId;
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		}
	};
}
