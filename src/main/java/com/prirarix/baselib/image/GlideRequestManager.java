package com.prirarix.baselib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.b.m;
import com.bumptech.glide.e_2;
import com.bumptech.glide.h;
import com.bumptech.glide.i;
import com.bumptech.glide.request.g;

import java.io.File;

/**
 * The typed entry points cast base results to GlideRequestBuilder, and a(Class) creates
 * GlideRequestBuilder instances from this manager's a and b fields.
 */
public final class GlideRequestManager extends i {

	@Override
	@CheckResult
	@NonNull
	public final h a(@NonNull Class aClass) {
		return new GlideRequestBuilder<>(a, this, aClass, b);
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

	public GlideRequestManager(@NonNull e_2 glide, @NonNull com.bumptech.glide.b.h lifecycle, @NonNull m treeNode, @NonNull Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	@CheckResult
	@NonNull
	public final GlideRequestBuilder<Bitmap> asBitmap() {
		return (GlideRequestBuilder) super.d();
	}

	@CheckResult
	@NonNull
	public final GlideRequestBuilder<Drawable> loadUrl(@Nullable String url) {
		return (GlideRequestBuilder) super.a(url);
	}

	@CheckResult
	@NonNull
	public final GlideRequestBuilder<Drawable> loadModel(@Nullable Object model) {
		return (GlideRequestBuilder) super.a(model);
	}

	@CheckResult
	@NonNull
	public final GlideRequestBuilder<File> asFile() {
		return (GlideRequestBuilder) super.f();
	}

	/**
	 * Makes sure options handed to the base class are always GlideRequestOptions. Other instances
	 * are copied into a new one through apply, so the builder's instanceof checks find the typed
	 * class.
	 */
	@Override
	protected final void a(@NonNull g options) {
		if (options instanceof GlideRequestOptions) {
			super.a(options);
		} else {
			super.a(new GlideRequestOptions().apply(options));
		}
	}
}
