/* Stand-in for the image loader library: the files call a shrunk, renamed build of it that no
 * registry serves. Written from its callers. */
package com.facebook.drawee.backends.pipeline;

public final class Fresco {
	private Fresco() {
	}

	public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
		return new PipelineDraweeControllerBuilder();
	}
}
