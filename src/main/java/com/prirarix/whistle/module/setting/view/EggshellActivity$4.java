/*
 * Runs on the main thread with the list built by EggshellActivity$3, swapping it into the adapter
 * and redrawing every row.
 */
package com.prirarix.whistle.module.setting.view;

import android.view.View;

import java.util.List;

final class EggshellActivity$4 implements Runnable
{

	EggshellActivity$4(EggshellActivity eggshellActivity, List entries)
	{
		activity = eggshellActivity;
		data = entries;
	}

	@Override
	public final void run()
	{
		// show_crash is visible only while the list has at least one entry, and gone when it is
		// empty.
		activity.crashEmptyView.setVisibility(data.size() <= 0 ? View.GONE : View.VISIBLE);
		activity.adapter.entries = data;
		activity.adapter.notifyDataSetChanged();
	}

	final EggshellActivity activity;
	final List data;
}
