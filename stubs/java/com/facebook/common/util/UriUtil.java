/* Stand-in for the image loader library: the build that Maven Central serves needs native code
 * switched off, a JVM flag and hardware bitmaps under Robolectric, and does not scale images to
 * fit. Written from its callers. */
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
