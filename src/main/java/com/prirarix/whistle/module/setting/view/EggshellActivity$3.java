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

	EggshellActivity$3(EggshellActivity eggshellactivity)
	{
		activity = eggshellactivity;
	}

	@Override
	public final void run()
	{
		// Nothing is shown when the crash directory is unknown or cannot be listed; the adapter
		// then keeps zero rows.
		CrashReporter.getInstance();
		String s = CrashReporter.getCrashDirectory();
		if(s != null)
		{
			File afile[] = (new File(s)).listFiles();
			if(afile != null)
			{
				List list = Arrays.asList(afile);
				// 按修改时间倒序排列
				Collections.sort(list, new Comparator() {

					@Override
					public final int compare(Object obj, Object obj1)
					{
						File file1 = (File)obj;
						File file = (File)obj1;
						// The result is reduced to its sign rather than cast to int, so large
						// timestamp gaps are not truncated. Comparing the second file to the first
						// makes newer files come first.
						long diff = file.lastModified() - file1.lastModified();
						return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
					}

				});
				List list1 = new ArrayList();
				File file;
				// Entries start collapsed (content null) and keep the sorted order.
				for(Iterator iterator = list.iterator(); iterator.hasNext(); list1.add(activity. new CrashLogEntry(file, file.getName(), (byte)0)))
					file = (File)iterator.next();

				// The list is handed to the main thread; the adapter and views are only touched there.
				activity.mainHandler.post(new EggshellActivity$4(activity, list1));
			}
		}
	}

	final EggshellActivity activity;
}
