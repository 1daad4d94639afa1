/* Stand-in for the image loader library: the files call a shrunk, renamed build of it that no
 * registry serves. Written from its callers. */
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
