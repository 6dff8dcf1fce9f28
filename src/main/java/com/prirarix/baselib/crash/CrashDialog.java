/*
 * Builds and shows one modal, single-button dialog that reports a crash title and message on the
 * application's current context. The dialog is kept in a static holder, so the first call builds
 * it and later calls only replace its texts and show it again. Its button sends the close
 * broadcast and then exits the process.
 */
package com.prirarix.baselib.crash;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.R;
import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.util.DensityUtils;
import com.prirarix.baselib.util.DialogButtonClickListener;
import com.prirarix.baselib.util.ResourceUtils;

public final class CrashDialog {

	/**
	 * Called by CrashHandler from a runnable posted to the main looper, since it inflates views
	 * and shows a window. A null title hides the title view, and a null or empty msg hides the
	 * message view.
	 */
	static void showCrashDialog(String title, String msg) {
		final DialogHolder holder = DialogHolder.getInstance();
		// Only the first call builds the dialog; every later call falls through to the else branch
		// and reuses it.
		if(holder.dialog == null) {
			Context ctx = BaseApplication.getInstance().currentContext;
			final String posBtnText = ResourceUtils.getString(R.string.ok_ok);
			final ContinuousClickListener okListener = new ContinuousClickListener(333) {
				@Override
				public final void onContinuousClick(View view) {
					// Sends the close broadcast first, then posts the exit 50 ms later on the
					// application's handler instead of exiting at once, so the broadcast is sent
					// before the process stops.
					BroadcastUtils.send("com.prirarix.whistle.close_myself", true);
					BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
						@Override
						public final void run() {
							System.exit(1);
						}
					}, 50);
				}
			};
			View dialogLayout = LayoutInflater.from(ctx).inflate(R.layout.dialog_center_single_btn, null);
			AlertDialog dialog = new AlertDialog.Builder(ctx).create();
			TextView titleView = (TextView) dialogLayout.findViewById(R.id.title);
			TextView messageView = (TextView) dialogLayout.findViewById(R.id.msg);
			Button okButton = (Button) dialogLayout.findViewById(R.id.ok);
			if(title != null) {
				titleView.setText(title);
			} else {
				titleView.setVisibility(View.GONE);
			}
			if(TextUtils.isEmpty(msg)) {
				// Gives the title the bottom spacing the hidden message would have given it, e.g.
				// 12 at density 2.0 is 24 px.
				int margin = (int) (12 * ctx.getResources().getDisplayMetrics().density);
				((RelativeLayout.LayoutParams) titleView.getLayoutParams()).bottomMargin = margin;
				messageView.setVisibility(View.GONE);
			} else {
				messageView.setText(msg);
				// Lets a long message scroll inside its view instead of growing the dialog.
				messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
			}
			okButton.setText(posBtnText);
			// Back and outside touches cannot dismiss the dialog, so the button's exit path is the
			// only way out.
			dialog.setCancelable(false);
			okButton.setOnClickListener(new DialogButtonClickListener(dialog, okListener));
			// The window's attributes are read and changed only after show, and the inflated
			// layout is set last.
			dialog.show();
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = DensityUtils.dp2px(ctx, 240.0F);
			dialog.getWindow().setAttributes(params);
			ResourceUtils.prepareContext(ctx);
			dialog.setContentView(dialogLayout);
			holder.dialog = dialog;
		} else {
			// Both texts are replaced as given; the visibility chosen on the first call stays as
			// it is.
			TextView crashTitle = (TextView) holder.dialog.findViewById(R.id.title);
			TextView crashMessage = (TextView) holder.dialog.findViewById(R.id.msg);
			crashTitle.setText(title);
			crashMessage.setText(msg);
		}

		// Shows the dialog again if it was hidden since an earlier call.
		if(!holder.dialog.isShowing())
			holder.dialog.show();
	}

	/**
	 * Eagerly created single instance whose dialog field stays null until the first
	 * showCrashDialog call fills it.
	 */
	static final class DialogHolder {
		Dialog dialog;
		private static DialogHolder instance = new DialogHolder();

		private DialogHolder() {
		}

		public static DialogHolder getInstance() {
			return instance;
		}
	}

}
