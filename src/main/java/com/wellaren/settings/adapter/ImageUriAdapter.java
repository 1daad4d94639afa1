/*
 * Shows each Uri in a list as a square image loaded through Fresco, sized from R.dimen.image_size.
 * getView(...) reuses row views when it can. A Uri whose string form is "/Add" is replaced by a
 * bundled add-image drawable, and any other Uri is loaded as given. Both paths build the same
 * request with auto-rotation, local thumbnail previews and resizing, and each passes the view's
 * current controller to the new one.
 */
package com.wellaren.settings.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.wellaren.context.ApplicationContext;
import com.daily.win.bettingtips.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

public final class ImageUriAdapter extends ArrayAdapter<Uri> {
	/**
	 * Read once in the constructor, in pixels. It is used as both the width and the height of
	 * every resize.
	 */
	private int imageSize;

	protected ApplicationContext appContext;

	public ImageUriAdapter(Context context, List<Uri> uriList) {
		// Resource id 0 is passed because getView(...) inflates its own layout instead of using
		// ArrayAdapter's default view.
		super(context, 0, uriList);
		this.appContext = (ApplicationContext) context.getApplicationContext();
		this.imageSize = appContext.getResources().getDimensionPixelSize(R.dimen.image_size);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		//Inflater
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//Media
		Uri media = getItem(position);

		if (convertView == null) {
			//Inflate media item
			convertView = inflater.inflate(R.layout.image, parent, false);
		}

		SimpleDraweeView imageView = (SimpleDraweeView) convertView.findViewById(R.id.image);
		// The whole string is compared, so only a Uri whose string form is exactly "/Add" takes
		// this branch.
		if (media.toString().equals("/Add")) {
			// "Add" placeholder item shows a bundled drawable resource
			Uri imageUri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.ic_add_image)).build();
			ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(imageUri);
			builder.setRotationOptions(RotationOptions.autoRotate());
			builder.setLocalThumbnailPreviewsEnabled(true);
			// Images are decoded down toward imageSize in each dimension instead of at full
			// resolution.
			builder.setResizeOptions(new ResizeOptions(imageSize, imageSize));

			ImageRequest request = builder.build();

			PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setImageRequest(request);
			controllerBuilder.setTapToRetryEnabled(false);
			// Passing the current controller lets a recycled view reuse it when the new one is
			// built.
			controllerBuilder.setOldController(imageView.getController());
			imageView.setController(controllerBuilder.build());
		} else {
			ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(media);
			builder.setRotationOptions(RotationOptions.autoRotate());
			builder.setLocalThumbnailPreviewsEnabled(true);
			builder.setResizeOptions(new ResizeOptions(imageSize, imageSize));

			ImageRequest request = builder.build();

			PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setImageRequest(request);
			controllerBuilder.setTapToRetryEnabled(false);
			controllerBuilder.setOldController(imageView.getController());
			imageView.setController(controllerBuilder.build());
		}
		return convertView;
	}
}
