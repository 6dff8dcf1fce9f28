package com.prirarix.baselib.image;

import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.h;
import com.bumptech.glide.request.g;

/**
 * Each base-class override forwards to a typed method with a meaningful name. Each typed method
 * casts super's result to GlideRequestOptions, so it throws ClassCastException if the base returns
 * another type.
 */
public final class GlideRequestOptions extends g implements Cloneable {

	@Override
	@CheckResult
	@NonNull
	public final g a(@DrawableRes int i) {
		return placeholder(i);
	}

	@Override
	@CheckResult
	@NonNull
	public final g a(@NonNull g options) {
		return apply(options);
	}

	@Override
	@CheckResult
	@NonNull
	public final g b(@DrawableRes int i) {
		return error(i);
	}

	@Override
	@CheckResult
	@NonNull
	public final g b(@NonNull h strategy) {
		return diskCacheStrategy(strategy);
	}

	@Override
	@CheckResult
	public final Object clone() throws CloneNotSupportedException {
		// Cloning depends on the same cast, so the result must come back as GlideRequestOptions.
		return (GlideRequestOptions) super.a();
	}

	@CheckResult
	@NonNull
	public final GlideRequestOptions diskCacheStrategy(@NonNull h strategy) {
		return (GlideRequestOptions) super.b(strategy);
	}

	@CheckResult
	@NonNull
	public final GlideRequestOptions placeholder(@DrawableRes int i) {
		return (GlideRequestOptions) super.a(i);
	}

	@CheckResult
	@NonNull
	public final GlideRequestOptions error(@DrawableRes int i) {
		return (GlideRequestOptions) super.b(i);
	}

	@CheckResult
	@NonNull
	public final GlideRequestOptions centerCrop() {
		return (GlideRequestOptions) super.c();
	}

	@CheckResult
	@NonNull
	public final GlideRequestOptions fitCenter() {
		return (GlideRequestOptions) super.f();
	}

	@CheckResult
	@NonNull
	public final GlideRequestOptions circleCrop() {
		return (GlideRequestOptions) super.g();
	}

	@CheckResult
	@NonNull
	public final GlideRequestOptions apply(@NonNull g options) {
		return (GlideRequestOptions) super.a(options);
	}
}
