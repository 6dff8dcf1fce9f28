/*
 * Shows a centred confirmation dialog with a title, an optional message and two buttons whose
 * clicks are forwarded to the caller's listeners. The constructor only stores texts and listeners.
 * onCreate inflates the layout, hides the rows whose text is null and wires the buttons to
 * LeftClickListener and RightClickListener. Those listeners read the package-visible listener
 * fields and dismiss the dialog before calling them.
 */
package com.prirarix.baselib.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarix.baselib.R;

/**
 * 功能：自定义样式选择Dialog
 * 
 */
public final class ConfirmDialog extends AlertDialog {
	private String title;
	private String message;
	private String tips;
	private String leftButtonText;
	private String rightButtonText;
	private Context context;
	/**
	 * Package-visible so LeftClickListener and RightClickListener can read them; either may be
	 * null.
	 */
	View.OnClickListener leftClickListener;
	View.OnClickListener rightClickListener;

	private boolean cancelable;

	public ConfirmDialog(Context context, String title, String message, String leftBtnText, String rightBtnText,
	                     View.OnClickListener leftBtnClickListener, View.OnClickListener rightBtnClickListener) {
		super(context);
		this.context = context;
		this.title = title;
		// tips starts as null, which makes onCreate hide the tips row.
		this.tips = null;
		this.message = message;
		this.leftButtonText = leftBtnText;
		this.rightButtonText = rightBtnText;

		// Passed to setCancelable in onCreate, so back presses and outside touches do not close
		// the dialog; it closes through its buttons.
		cancelable = false;
		this.leftClickListener = leftBtnClickListener;
		this.rightClickListener = rightBtnClickListener;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_center_view, null);
		// getWindow is used inside onCreate, after the dialog's window exists, to dim the screen
		// behind the dialog to half strength.
		getWindow().setDimAmount(0.5f);
		TextView titleView = (TextView) dialogView.findViewById(R.id.title);
		TextView messageView = (TextView) dialogView.findViewById(R.id.msg);
		TextView tipsView = (TextView) dialogView.findViewById(R.id.tips);
		Button leftBtnView = (Button) dialogView.findViewById(R.id.dialog_btn_left);
		Button rightBtnView = (Button) dialogView.findViewById(R.id.dialog_btn_right);
		// 粗体字
		rightBtnView.getPaint().setFakeBoldText(true);
		// 封装数据到View
		if (title != null) {
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}

		if (tips != null) {
			tipsView.setVisibility(View.VISIBLE);
			tipsView.setText(tips);
		} else {
			tipsView.setVisibility(View.GONE);
		}

		// Without a message, the title gets a 12dp bottom margin converted with the display
		// density, for example 24px at density 2, so spacing below the title remains when the
		// message row is gone.
		if (message == null) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
			layoutParams.bottomMargin = (int) (12 * context.getResources().getDisplayMetrics().density);
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(message);
		}

		leftBtnView.setText(leftButtonText);
		rightBtnView.setText(rightButtonText);
		setCancelable(cancelable);
		leftBtnView.setOnClickListener(new LeftClickListener(this));
		rightBtnView.setOnClickListener(new RightClickListener(this));
		// Setting the content view inside onCreate replaces the AlertDialog's default content with
		// the inflated layout.
		setContentView(dialogView);
	}

}
