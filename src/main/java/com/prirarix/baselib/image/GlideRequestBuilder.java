package com.prirarix.baselib.image;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.e_2;
import com.bumptech.glide.h;
import com.bumptech.glide.i;
import com.bumptech.glide.request.g;

/**
 * The option methods store their result in field b and return this builder, so calls chain on the
 * same request.
 */
public final class GlideRequestBuilder<T> extends h<T> implements Cloneable {

	@Override
	@CheckResult
	@NonNull
	public final h a(@NonNull g options) {
		return apply(options);
	}

	@Override
	@CheckResult
	@NonNull
	public final h a(@Nullable Object model) {
		return loadModel(model);
	}

	@Override
	@CheckResult
	@NonNull
	public final h a(@Nullable String url) {
		return loadUrl(url);
	}

	@Override
	@CheckResult
	public final Object clone() throws CloneNotSupportedException {
		return (GlideRequestBuilder) super.b();
	}

	/**
	 * Package-private, so only this package can create builders; GlideRequestManager does so in
	 * a(Class).
	 */
	GlideRequestBuilder(@NonNull e_2 glide, @NonNull i requestManager, @NonNull Class<T> transcodeClass, @NonNull Context context) {
		super(glide, requestManager, transcodeClass, context);
	}

	@CheckResult
	@NonNull
	public final GlideRequestBuilder<T> diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.h strategy) {
		// When a() already yields GlideRequestOptions, the typed method is applied directly.
		// Otherwise b is first copied into a new GlideRequestOptions via apply. The same rule
		// holds in every option method below.
		if (a() instanceof GlideRequestOptions) {
			b = ((GlideRequestOptions) a()).diskCacheStrategy(strategy);
		} else {
			b = new GlideRequestOptions().apply(b).diskCacheStrategy(strategy);
		}
		return this;
	}

	@CheckResult
	@NonNull
	public final GlideRequestBuilder<T> placeholder(@DrawableRes int i) {
		if (a() instanceof GlideRequestOptions) {
			b = ((GlideRequestOptions) a()).placeholder(i);
		} else {
			b = new GlideRequestOptions().apply(b).placeholder(i);
		}
		return this;
	}

	@CheckResult
	@NonNull
	public final GlideRequestBuilder<T> error(@DrawableRes int i) {
		if (a() instanceof GlideRequestOptions) {
			b = ((GlideRequestOptions) a()).error(i);
		} else {
			b = new GlideRequestOptions().apply(b).error(i);
		}
		return this;
	}

	@CheckResult
	@NonNull
	public final GlideRequestBuilder<T> centerCrop() {
		if (a() instanceof GlideRequestOptions) {
			b = ((GlideRequestOptions) a()).centerCrop();
		} else {
			b = new GlideRequestOptions().apply(b).centerCrop();
		}
		return this;
	}

	@CheckResult
	@NonNull
	public final GlideRequestBuilder<T> fitCenter() {
		if (a() instanceof GlideRequestOptions) {
			b = ((GlideRequestOptions) a()).fitCenter();
		} else {
			b = new GlideRequestOptions().apply(b).fitCenter();
		}
		return this;
	}

	@CheckResult
	@NonNull
	public final GlideRequestBuilder<T> circleCrop() {
		if (a() instanceof GlideRequestOptions) {
			b = ((GlideRequestOptions) a()).circleCrop();
		} else {
			b = new GlideRequestOptions().apply(b).circleCrop();
		}
		return this;
	}

	@CheckResult
	@NonNull
	public final GlideRequestBuilder<T> apply(@NonNull g options) {
		// The casts here throw ClassCastException if super returns anything but a
		// GlideRequestBuilder.
		return (GlideRequestBuilder) super.a(options);
	}

	@CheckResult
	@NonNull
	public final GlideRequestBuilder<T> loadModel(@Nullable Object model) {
		return (GlideRequestBuilder) super.a(model);
	}

	@CheckResult
	@NonNull
	public final GlideRequestBuilder<T> loadUrl(@Nullable String url) {
		return (GlideRequestBuilder) super.a(url);
	}
}
