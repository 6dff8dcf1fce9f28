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

/**
 * Supplies the language picker with its labels from resources and one click listener per language
 * index.
 */
public final class LanguageModel {
	public static List<String> getLanguages(Context paramContext) {
		return Arrays.asList(paramContext.getResources().getStringArray(R.array.core_setting_language_array));
	}

	public static List<android.view.View.OnClickListener> createLanguageListeners(final LoginActivity paramLoginActivity) {
		ArrayList localArrayList = new ArrayList();
		for (int i = 0; ; i++) {
			// Exactly three listeners are made, so listener i must match entry i of
			// core_setting_language_array.
			if (i >= 3) {
				return localArrayList;
			}
			final int index = i;
			localArrayList.add(new ContinuousClickListener(233)
			{
				@Override
				public final void onContinuousClick(View paramAnonymousView)
				{
					LogUtils.info("LanguageModel", "click index:  " + index);
					// Order matters: the language is set and applied to the activity before its
					// texts are refreshed.
					LanguageUtils.init(paramLoginActivity);
					LanguageUtils.setLanguageIndex(index);
					LanguageUtils.applyLanguage(paramLoginActivity);
					paramLoginActivity.applyLocalizedText();
				}
			});
		}
	}
}
