/* Stand-in for the image loader library: the build that Maven Central serves needs native code
 * switched off, a JVM flag and hardware bitmaps under Robolectric, and does not scale images to
 * fit. Written from its callers. */
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;

public final class ImageRequestBuilder {
	private final Uri uri;
	private ResizeOptions resizeOptions;

	private ImageRequestBuilder(Uri uri) {
		this.uri = uri;
	}

	public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
		return new ImageRequestBuilder(uri);
	}

	public ImageRequestBuilder setResizeOptions(ResizeOptions resizeOptions) {
		this.resizeOptions = resizeOptions;
		return this;
	}

	/** Ignored: the stand-in shows images as stored. */
	public ImageRequestBuilder setRotationOptions(RotationOptions rotationOptions) {
		return this;
	}

	/** Ignored: the stand-in loads no preview before the image. */
	public ImageRequestBuilder setLocalThumbnailPreviewsEnabled(boolean enabled) {
		return this;
	}

	public ImageRequest build() {
		return new ImageRequest(uri, resizeOptions);
	}
}
