/*
 * Runs on the worker thread to list the CrashReporter directory, sort the files newest first, wrap
 * each in a CrashLogEntry and post the list to the main thread through EggshellActivity$4. With a
 * null directory or a null listing nothing is posted, so the adapter keeps showing no rows.
 */
package com.prirarix.whistle.module.setting.view;

import com.prirarix.baselib.crash.CrashReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

final class EggshellActivity$3 implements Runnable
{

	EggshellActivity$3(EggshellActivity eggshellActivity)
	{
		activity = eggshellActivity;
	}

	@Override
	public final void run()
	{
		CrashReporter.getInstance();
		String crashDirectory = CrashReporter.getCrashDirectory();
		if(crashDirectory != null)
		{
			File files[] = (new File(crashDirectory)).listFiles();
			if(files != null)
			{
				// Arrays.asList is backed by the array, so sorting it sorts the files in place.
				List sortedFiles = Arrays.asList(files);
				// 按修改时间倒序排列
				Collections.sort(sortedFiles, new Comparator() {

					@Override
					public final int compare(Object first, Object second)
					{
						File firstFile = (File)first;
						File secondFile = (File)second;
						// Returns only the sign of the long difference. Casting the difference to
						// int could flip or zero it; a gap of 2^32 ms would become 0.
						long diff = secondFile.lastModified() - firstFile.lastModified();
						return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
					}

				});
				List entries = new ArrayList();
				File file;
				// The body takes the next file and the update clause adds its entry, so entries
				// keep the sorted order and each file name becomes the title.
				for(Iterator iterator = sortedFiles.iterator(); iterator.hasNext(); entries.add(activity. new CrashLogEntry(file, file.getName(), (byte)0)))
					file = (File)iterator.next();

				// The list is handed to the main thread; the adapter and views are only touched there.
				activity.mainHandler.post(new EggshellActivity$4(activity, entries));
			}
		}
	}

	final EggshellActivity activity;
}
