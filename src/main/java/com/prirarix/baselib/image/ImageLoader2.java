/*
 * Static helpers that load images through the typed Glide manager: circular bitmaps into views,
 * chat pictures into caller targets, plain models, and the cached file of a URL. One displayImage
 * overload uses the universal image loader instead of Glide.
 */
package com.prirarix.baselib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirarix.baselib.R;

import java.io.File;

/**
 * Every method casts Glide.with(context) to GlideRequestManager and throws ClassCastException if it
 * returns another type.
 */
public final class ImageLoader2 {

	/**
	 * Loads as a bitmap with center crop and the default app drawable as placeholder and error
	 * image. The target then draws the loaded bitmap as a circular drawable.
	 */
	public static void loadCircleImage(final Context context, Object model, final ImageView view) {
		((GlideRequestManager) Glide.with(context)).asBitmap().loadModel(model).centerCrop()
				.placeholder(R.drawable.app_def).error(R.drawable.app_def)
				.into(new BitmapImageViewTarget(view) {
					@Override
					protected final void setResource(Bitmap resource) {
						// Wraps the bitmap in a rounded drawable made circular, which replaces the
						// square bitmap in the view.
						RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
						circularBitmapDrawable.setCircular(true);
						view.setImageDrawable(circularBitmapDrawable);
					}
				});
	}

	/**
	 * Does the same steps as loadCircleImage for the given model and view.
	 */
	public static void loadCircleAvatar(final Context context, Object model, final ImageView view) {
		((GlideRequestManager) Glide.with(context)).asBitmap().loadModel(model).centerCrop()
				.placeholder(R.drawable.app_def).error(R.drawable.app_def)
				.into(new BitmapImageViewTarget(view) {
					@Override
					protected final void setResource(Bitmap bitmap) {
						RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
						circularBitmapDrawable.setCircular(true);
						view.setImageDrawable(circularBitmapDrawable);
					}
				});
	}

	/**
	 * DiskCacheStrategy.RESOURCE keeps the decoded and transformed bitmap in the disk cache.
	 * Different drawables are used for placeholder and error.
	 */
	public static void loadTalkPicture(final Context context, String url, SimpleTarget<Bitmap> target) {
		((GlideRequestManager) Glide.with(context)).asBitmap().loadUrl(url)
				.placeholder(R.drawable.talk_default_pic).error(R.drawable.talk_pic_breaked)
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE).fitCenter().circleCrop().into(target);
	}

	/**
	 * Loads the URL as a bitmap with no placeholder, error image, cache strategy or transform.
	 */
	public static void loadTalkPictureRaw(final Context context, String url, SimpleTarget<Bitmap> target) {
		((GlideRequestManager) Glide.with(context)).asBitmap().loadUrl(url).into(target);
	}

	/**
	 * Loads model into view with the default options.
	 */
	public static void displayImage(Context context, Object model, ImageView view) {
		((GlideRequestManager) Glide.with(context)).loadModel(model).into(view);
	}

	/**
	 * Loads the image at uri into view through the universal image loader, with these options.
	 */
	public static void displayImage(DisplayImageOptions options, String uri, ImageView view) {
		// Uses the universal image loader's singleton, so it must already have been set up before
		// this call.
		ImageLoader.getInstance().displayImage(uri, view, options);
	}

	/**
	 * Blocks the calling thread until Glide gives back the file for the URL. Any failure is
	 * printed and null is returned.
	 */
	public static File getCachedFile(final Context context, String url) {
		File file = null;
		try {
			file = ((GlideRequestManager) Glide.with(context)).asFile().loadUrl(url).submit().get();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return file;
	}

}
