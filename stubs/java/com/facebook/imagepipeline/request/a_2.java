/* Stand-in for the image loader library: the files call a shrunk, renamed build of it that no
 * registry serves. Written from its callers. */
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.e;

/** An image request: the image's Uri and its resize options, if any. */
public final class a_2 {
	public final Uri uri;
	public final e resize;

	a_2(Uri uri, e resize) {
		this.uri = uri;
		this.resize = resize;
	}
}
