/*
 * Supplies the language names from a string-array resource and builds the language click listeners
 * for the login screen. Each listener switches the app language to its own index and then has the
 * LoginActivity reapply its localized text.
 */
package com.prirarix.whistle.module.setting.language;

import android.content.Context;
import android.view.View;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.LanguageUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.module.login.view.LoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LanguageModel {
	public static List<String> getLanguages(Context context) {
		return Arrays.asList(context.getResources().getStringArray(R.array.core_setting_language_array));
	}

	public static List<android.view.View.OnClickListener> createLanguageListeners(final LoginActivity loginActivity) {
		ArrayList listeners = new ArrayList();
		// Exactly three listeners are built, for indices 0 to 2, however many names getLanguages
		// returns.
		for (int i = 0; ; i++) {
			if (i >= 3) {
				return listeners;
			}
			// The loop variable is copied into a final local so each anonymous listener keeps its
			// own index.
			final int index = i;
			listeners.add(new ContinuousClickListener(233)
			{
				@Override
				public final void onContinuousClick(View view)
				{
					LogUtils.info("LanguageModel", "click index:  " + index);
					LanguageUtils.init(loginActivity);
					LanguageUtils.setLanguageIndex(index);
					LanguageUtils.applyLanguage(loginActivity);
					loginActivity.applyLocalizedText();
				}
			});
		}
	}
}
