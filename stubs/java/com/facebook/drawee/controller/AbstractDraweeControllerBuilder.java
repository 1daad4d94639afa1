/* Stand-in for the image loader library: the build that Maven Central serves needs native code
 * switched off, a JVM flag and hardware bitmaps under Robolectric, and does not scale images to
 * fit. Written from its callers. */
package com.facebook.drawee.controller;

/** The base of the controller builders. */
public abstract class AbstractDraweeControllerBuilder {
	/** Ignored: the stand-in never retries a failed load. */
	public void setTapToRetryEnabled(boolean tapToRetryEnabled) {
	}
}
