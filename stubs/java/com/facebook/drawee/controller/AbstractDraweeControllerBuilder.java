/* Stand-in for the image loader library: the files call a shrunk, renamed build of it that no
 * registry serves. Written from its callers. */
package com.facebook.drawee.controller;

/** The base of the controller builders. */
public abstract class AbstractDraweeControllerBuilder {
	private boolean tapToRetryEnabled;

	public void setTapToRetryEnabled(boolean tapToRetryEnabled) {
		this.tapToRetryEnabled = tapToRetryEnabled;
	}
}
