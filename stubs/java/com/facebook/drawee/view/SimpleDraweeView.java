/* Stand-in for the image loader library: the files call a shrunk, renamed build of it that no
 * registry serves. Written from its callers. */
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that shows its controller's image. */
public class SimpleDraweeView extends ImageView {
	private ImageController controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setController(ImageController controller) {
		this.controller = controller;
		controller.load(this);
	}

	public ImageController getController() {
		return controller;
	}
}
