/* Stand-in for the image loader library: the files call a shrunk, renamed build of it that no
 * registry serves. Written from its callers. */
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.e;
import com.facebook.imagepipeline.common.f;

public final class ImageRequestBuilder {
	private final Uri uri;
	/** Resize options. */
	public e c;
	/** Rotation options. */
	public f d_3;
	/** Progressive rendering. */
	public boolean h_3;

	private ImageRequestBuilder(Uri uri) {
		this.uri = uri;
	}

	public static ImageRequestBuilder a(Uri uri) {
		return new ImageRequestBuilder(uri);
	}

	public a_2 a() {
		return new a_2(uri, c);
	}
}
