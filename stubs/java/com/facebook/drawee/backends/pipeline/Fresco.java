/* Stand-in for the image loader library: the build that Maven Central serves needs native code
 * switched off, a JVM flag and hardware bitmaps under Robolectric, and does not scale images to
 * fit. Written from its callers. */
package com.facebook.drawee.backends.pipeline;

public final class Fresco {
	private Fresco() {
	}

	public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
		return new PipelineDraweeControllerBuilder();
	}
}
