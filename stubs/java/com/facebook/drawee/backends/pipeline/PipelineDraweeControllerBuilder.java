/* Stand-in for the image loader library: the build that Maven Central serves needs native code
 * switched off, a JVM flag and hardware bitmaps under Robolectric, and does not scale images to
 * fit. Written from its callers. */
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.view.ImageController;
import com.facebook.imagepipeline.request.ImageRequest;

/** Builds the controller that shows a request's image. */
public final class PipelineDraweeControllerBuilder extends AbstractDraweeControllerBuilder {
	private ImageRequest request;
	private ImageController oldController;

	public PipelineDraweeControllerBuilder setImageRequest(ImageRequest request) {
		this.request = request;
		return this;
	}

	/** The view's current controller, which the new one replaces. */
	public PipelineDraweeControllerBuilder setOldController(ImageController oldController) {
		this.oldController = oldController;
		return this;
	}

	public ImageController build() {
		return new ImageController(request, oldController);
	}
}
