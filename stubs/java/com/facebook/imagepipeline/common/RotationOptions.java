/* Stand-in for the image loader library: the build that Maven Central serves needs native code
 * switched off, a JVM flag and hardware bitmaps under Robolectric, and does not scale images to
 * fit. Written from its callers. */
package com.facebook.imagepipeline.common;

/** Rotation options. */
public final class RotationOptions {
	private RotationOptions() {
	}

	/** Automatic rotation, the only choice the callers make. */
	public static RotationOptions autoRotate() {
		return new RotationOptions();
	}
}
