/*
 * Hosts a password-recovery flow made of GetBackPasswordFragment steps inside one container; start
 * launches it with a student number. The title-bar left button and the system back key share
 * goBack. goBack pops one step at a time and finishes the activity only when the back stack is
 * empty.
 */
package com.prirarix.whistle.module.setting.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;

public class GetBackPasswordActivity extends IphoneTitleBarActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_back_pwd_layout);
		setIphoneTitle(R.string.find_pwd);
		stuNum = getIntent().getStringExtra("stu_num");
		containerId = R.id.container;
        fragmentManager = getSupportFragmentManager();
		if(savedInstanceState == null)
		{
			// Added only on first creation. After a recreation the fragment manager restores the
			// existing step, so adding it again would stack a duplicate.
			stepFragment = new GetBackPasswordFragment(1);
			fragmentManager.beginTransaction().add(containerId, stepFragment).commit();
		}
	}

	@Override
	protected View createLeftView()
	{
		// The default left view is cast to TextView so setLeftTitle can relabel it.
		leftTextView = (TextView)generateDefaultLeftView();
		leftTextView.setOnClickListener(leftClickListener);
		return leftTextView;
	}

	/**
	 * Relies on createLeftView having already set leftTextView.
	 */
	public final void setLeftTitle(int resId)
	{
		leftTextView.setText(resId);
	}

	private void goBack()
	{
		// Example: with one step pushed, the first back pops it and resets the label to back_to; a
		// second back finds the stack empty and finishes.
		if(fragmentManager.getBackStackEntryCount() <= 0)
		{
			finish();
		} else
		{
			// The pop happens immediately rather than being queued, so the count read on the next
			// line already reflects it.
			fragmentManager.popBackStackImmediate();
			if(fragmentManager.getBackStackEntryCount() <= 0)
				setLeftTitle(R.string.back_to);
		}
	}

	public static void start(Context context, String stuNum)
	{
		Intent it = new Intent(context, GetBackPasswordActivity.class);
		// Read back in onCreate into stuNum.
		it.putExtra("stu_num", stuNum);
		context.startActivity(it);
	}

	@Override
	public void onBackPressed()
	{
		goBack();
	}

	@Override
	public void finish()
	{
		WhistleUtils.hideSoftInput(this);
		super.finish();
	}

	/**
	 * Initialized at construction, so it already exists when createLeftView attaches it.
	 */
	private View.OnClickListener leftClickListener = new View.OnClickListener()
	{

		@Override
		public final void onClick(View v)
		{
			goBack();
		}

	};
	String stuNum;
	int containerId;
	FragmentManager fragmentManager;
	private GetBackPasswordFragment stepFragment;
	UserBean user = null;
	boolean verified = false;
	String accountName;
	private TextView leftTextView;
}
