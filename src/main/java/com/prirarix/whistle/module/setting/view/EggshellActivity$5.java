/*
 * Reads one crash file on the worker thread when its row is tapped, then posts the text to the
 * main thread through EggshellActivity$6.
 */
package com.prirarix.whistle.module.setting.view;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

final class EggshellActivity$5 implements Runnable
{

	EggshellActivity$5(EggshellActivity eggshellActivity, File file)
	{
		activity = eggshellActivity;
		entry = file;
	}

	@Override
	public final void run()
	{
		try(BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(entry))))
		{
			// The capacity is sized from the file length in bytes, which is only an estimate of
			// the character count.
			StringBuilder content = new StringBuilder((int)entry.length());
			do
			{
				// readLine strips each line ending and one "\n" is appended after every line, so
				// "a\r\nb" becomes "a\nb\n".
				String line = reader.readLine();
				if(line == null)
					break;
				content.append(line);
				content.append("\n");
			} while(true);
			final String text = content.toString();
			if(text != null)
				activity.mainHandler.post(new EggshellActivity$6(activity, entry, text));
		}
		catch(Exception exception)
		{
			// On any read error nothing is posted, so the entry's content stays null and the row
			// stays collapsed.
			exception.printStackTrace();
		}
	}

	final EggshellActivity activity;
	final File entry;
}
