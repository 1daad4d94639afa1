/* Stand-in for the image loader library: the build that Maven Central serves needs native code
 * switched off, a JVM flag and hardware bitmaps under Robolectric, and does not scale images to
 * fit. Written from its callers. */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.imagepipeline.request.ImageRequest;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads a request's image off the UI thread (a res: drawable, a file or content Uri, or an
 * http(s) image), scales it to fit the resize options and shows it in the view, unless a newer
 * controller has replaced this one.
 */
public final class ImageController {
	private final ImageRequest request;
	private ImageController oldController;
	private volatile boolean replaced;

	public ImageController(ImageRequest request, ImageController oldController) {
		this.request = request;
		this.oldController = oldController;
	}

	void load(final SimpleDraweeView view) {
		if (oldController != null)
			oldController.replaced = true;
		oldController = null;
		final Context context = view.getContext();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(context);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!replaced && bitmap != null)
							view.setImageBitmap(bitmap);
					}
				});
			}
		}).start();
	}

	private Bitmap decode(Context context) {
		Uri uri = request.uri;
		String scheme = uri.getScheme();
		try {
			InputStream in;
			if ("res".equals(scheme))
				in = context.getResources().openRawResource(Integer.parseInt(uri.getLastPathSegment()));
			else if ("http".equals(scheme) || "https".equals(scheme))
				in = new URL(uri.toString()).openStream();
			else if (scheme == null)
				in = new FileInputStream(uri.getPath());
			else
				in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null || request.resize == null)
				return bitmap;
			float scale = Math.min((float) request.resize.width / bitmap.getWidth(), (float) request.resize.height / bitmap.getHeight());
			return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		} catch (IOException | RuntimeException ex) {
			Log.w("ImageController", "can't load " + uri, ex);
			return null;
		}
	}
}
