package com.prirarix.baselib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.e_2;
import com.bumptech.glide.load.engine.h;
import com.bumptech.glide.request.a.f;
import com.prirarix.baselib.R;

import java.io.File;

/**
 * Every method casts e_2.b(context) to GlideRequestManager and throws ClassCastException if it
 * returns another type.
 */
public final class ImageLoader2 {

	/**
	 * The bitmap is center-cropped, then drawn circular by RoundedBitmapDrawable. app_def serves
	 * as both placeholder and error image.
	 */
	public static void loadCircleImage(final Context context, Object model, final ImageView view) {
		((GlideRequestManager) e_2.b(context)).asBitmap().loadModel(model).centerCrop()
				.placeholder(R.drawable.app_def).error(R.drawable.app_def)
				.a(new com.bumptech.glide.request.a.b(view) {
					@Override
					protected final void b(Object o) {
						this.a((Bitmap) o);
					}
					@Override
					protected final void a(Bitmap resource) {
						RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
						circularBitmapDrawable.setCircular(true);
						view.setImageDrawable(circularBitmapDrawable);
					}
				});
	}

	/**
	 * Same pipeline as loadCircleImage.
	 */
	public static void loadCircleAvatar(final Context context, Object model, final ImageView view) {
		((GlideRequestManager) e_2.b(context)).asBitmap().loadModel(model).centerCrop()
				.placeholder(R.drawable.app_def).error(R.drawable.app_def)
				.a(new com.bumptech.glide.request.a.b(view) {
					@Override
					protected final void b(Object o) {
						this.a((Bitmap) o);
					}
					@Override
					protected final void a(Bitmap bitmap) {
						RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
						circularBitmapDrawable.setCircular(true);
						view.setImageDrawable(circularBitmapDrawable);
					}
				});
	}

	/**
	 * Applies fitCenter then circleCrop, in that order, and uses separate placeholder and error
	 * images.
	 */
	public static void loadTalkPicture(final Context context, String url, f<Bitmap> target) {
		((GlideRequestManager) e_2.b(context)).asBitmap().loadUrl(url)
				.placeholder(R.drawable.talk_default_pic).error(R.drawable.talk_pic_breaked)
				.diskCacheStrategy(h.d).fitCenter().circleCrop().a(target);
	}

	/**
	 * No placeholder, error image, disk cache setting or transform is applied.
	 */
	public static void loadTalkPictureRaw(final Context context, String url, f<Bitmap> target) {
		((GlideRequestManager) e_2.b(context)).asBitmap().loadUrl(url).a(target);
	}

	/**
	 * Returns null if anything throws, including the get() call.
	 */
	public static File getCachedFile(final Context context, String url) {
		File file = null;
		try {
			file = (File) ((GlideRequestManager) e_2.b(context)).asFile().loadUrl(url).c().get();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return file;
	}

}
