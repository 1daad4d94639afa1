/*
 * Checks that ImageUriAdapter shows a file image scaled to the image_size dimension, a res:
 * drawable, and the add image for "/Add", and that it reuses a passed convertView. Images load
 * asynchronously, so shown polls at most 100 times, sleeping 20 ms and idling each round, then
 * returns the bitmap.
 */
package com.wellaren.settings.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.daily.win.bettingtips.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageUriAdapterTest {

	private static Bitmap shown(View view) throws InterruptedException {
		ImageView image = view.findViewById(R.id.image);
		for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// If the drawable is still null after polling, this throws and fails the test.
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	@Test
	public void eachItemShowsItsImageAndAddShowsTheAddDrawable() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		File photo = File.createTempFile("photo", ".png");
		// A 200x100 red image keeps its 2:1 ratio when scaled, so the expected size is image_size
		// wide and half of it high.
		Bitmap red = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(photo);
		red.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// A res: Uri of a drawable resource, in the same form UriUtil.getUriForResourceId builds.
		Uri resource = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.ic_refresh_black_24dp)).build();
		ImageUriAdapter adapter = new ImageUriAdapter(activity, Arrays.asList(Uri.fromFile(photo), resource, Uri.parse("/Add")));
		GridView grid = new GridView(activity);
		int size = activity.getResources().getDimensionPixelSize(R.dimen.image_size);

		Bitmap file = shown(adapter.getView(0, null, grid));
		assertEquals(Color.RED, file.getPixel(file.getWidth() / 2, file.getHeight() / 2));
		assertEquals(size, file.getWidth());
		assertEquals(size / 2, file.getHeight());
		Bitmap drawable = shown(adapter.getView(1, null, grid));
		assertEquals(Color.BLACK, drawable.getPixel(size / 2, size / 2));

		// A fresh view for item 0 is loaded first, then passed as convertView for the add item,
		// which must return that same view.
		View recycled = adapter.getView(0, null, grid);
		shown(recycled);
		assertSame(recycled, adapter.getView(2, recycled, grid));
		((ImageView) recycled.findViewById(R.id.image)).setImageDrawable(null);
		Bitmap add = shown(recycled);
		assertEquals(Color.rgb(67, 160, 71), add.getPixel(size / 2, size / 2));
	}
}
