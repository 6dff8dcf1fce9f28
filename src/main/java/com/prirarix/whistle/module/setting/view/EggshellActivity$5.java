package com.prirarix.whistle.module.setting.view;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Reads one crash file on the worker thread. The result is posted back, so the adapter is never
 * touched here.
 */
final class EggshellActivity$5 implements Runnable
{

	EggshellActivity$5(EggshellActivity eggshellactivity, File file)
	{
		activity = eggshellactivity;
		entry = file;
	}

	@Override
	public final void run()
	{
		try(BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(new FileInputStream(entry))))
		{
			// Sized from the file's byte length so a typical log needs no regrowth.
			StringBuilder stringbuilder = new StringBuilder((int)entry.length());
			do
			{
				// Line endings are normalized to "\n", and every line, including the last, ends
				// with one.
				String s = bufferedreader.readLine();
				if(s == null)
					break;
				stringbuilder.append(s);
				stringbuilder.append("\n");
			} while(true);
			final String s1 = stringbuilder.toString();
			if(s1 != null)
				activity.mainHandler.post(new EggshellActivity$6(activity, entry, s1));
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	final EggshellActivity activity;
	final File entry;
}
