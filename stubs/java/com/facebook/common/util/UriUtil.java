/* Stand-in for the image loader library: the files call a shrunk, renamed build of it that no
 * registry serves. Written from its callers. */
package com.facebook.common.util;

import android.net.Uri;

public final class UriUtil {
	private UriUtil() {
	}

	/** The res: Uri of a drawable resource. */
	public static Uri getUriForResourceId(int resId) {
		return new Uri.Builder().scheme("res").path(String.valueOf(resId)).build();
	}
}
