/* Stand-in for the image loader library: the build that Maven Central serves needs native code
 * switched off, a JVM flag and hardware bitmaps under Robolectric, and does not scale images to
 * fit. Written from its callers. */
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;

/** An image request: the image's Uri and its resize options, if any. */
public final class ImageRequest {
	public final Uri uri;
	public final ResizeOptions resize;

	ImageRequest(Uri uri, ResizeOptions resize) {
		this.uri = uri;
		this.resize = resize;
	}
}
