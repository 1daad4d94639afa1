/* Stand-in for the image loader library: the build that Maven Central serves needs native code
 * switched off, a JVM flag and hardware bitmaps under Robolectric, and does not scale images to
 * fit. Written from its callers. */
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
