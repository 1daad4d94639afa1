/* Stand-in for the image loader library: the files call a shrunk, renamed build of it that no
 * registry serves. Written from its callers. */
package com.facebook.drawee.a.a;

import com.facebook.drawee.view.ImageController;
import com.facebook.imagepipeline.request.a_2;

/** Builds the controller that shows a request's image. */
public final class d extends com.facebook.drawee.c.b_2 {
	private a_2 request;
	private ImageController oldController;

	public d a(a_2 request) {
		this.request = request;
		return this;
	}

	/** The view's current controller, which the new one replaces. */
	public d a(ImageController oldController) {
		this.oldController = oldController;
		return this;
	}

	public ImageController c() {
		return new ImageController(request, oldController);
	}
}
