/*
 * Stores loaded crash-log text in the matching adapter entry on the main thread and refreshes the
 * list.
 */
package com.prirarix.whistle.module.setting.view;

import java.io.File;
import java.util.Iterator;

final class EggshellActivity$6 implements Runnable
{

	EggshellActivity$6(EggshellActivity eggshellActivity, File file, String text)
	{
		activity = eggshellActivity;
		entry = file;
		content = text;
	}

	@Override
	public final void run()
	{
		for(Iterator iterator = activity.adapter.entries.iterator(); iterator.hasNext();)
		{
			EggshellActivity.CrashLogEntry logEntry = (EggshellActivity.CrashLogEntry)iterator.next();
			// Compared by reference, which matches because the File was taken from this entry when
			// the read was posted. If no entry holds that File, the text is dropped.
			if(logEntry.file == entry)
			{
				logEntry.content = content;
				activity.adapter.notifyDataSetChanged();
				return;
			}
		}

	}

	final EggshellActivity activity;
	final File entry;
	final String content;
}
