package com.wellaren.helper;

import android.content.Context;

public final class LocaleHelper {
	private LocaleHelper() {
	}

	/** The app's current language as an Accept-Language value, such as "en-US". */
	public static String getAcceptLanguage(Context context) {
		return context.getResources().getConfiguration().locale.toLanguageTag();
	}
}
