package com.prirarix.whistle.module.browser.view;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.prirarix.whistle.common.utils.DownloadInfo;

/**
 * Popup state for a browser download. The last download id lives in downloadId, and defaultId (-1)
 * means none.
 */
public final class BrowserDownloadPopup {

	PopupWindow popupWindow;

	Activity activity;

	View anchorView;

	DownloadIdCallback listener;

	DownloadInfo downloadInfo;

	final private int defaultId = -1;

	long downloadId;

	static BrowserDownloadPopup sInstance;

	BrowserDownloadPopup() {

	}

	public interface DownloadIdCallback {
		void onDownloadStarted(long id);
	}

	/**
	 * Clears downloadId back to -1 before dismissing, so a cancelled popup never reports an
	 * earlier download.
	 */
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
