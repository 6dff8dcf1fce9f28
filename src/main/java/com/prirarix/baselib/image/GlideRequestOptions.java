/*
 * Request options whose option methods return GlideRequestOptions, so typed calls chain without
 * casts. The builder and manager in this package keep their options as this type and call these
 * methods.
 */
package com.prirarix.baselib.image;

import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each typed method overrides the base-class option method and casts super's result to
 * GlideRequestOptions, so it throws ClassCastException if the base returns another type.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

	@Override
	@CheckResult
	public final GlideRequestOptions clone() {
		// The base clone copies this runtime class, so the cast holds.
		return (GlideRequestOptions) super.clone();
	}

	@Override
	@CheckResult
	@NonNull
	public final GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
		return (GlideRequestOptions) super.diskCacheStrategy(strategy);
	}

	@Override
	@CheckResult
	@NonNull
	public final GlideRequestOptions placeholder(@DrawableRes int resourceId) {
		return (GlideRequestOptions) super.placeholder(resourceId);
	}

	@Override
	@CheckResult
	@NonNull
	public final GlideRequestOptions error(@DrawableRes int resourceId) {
		return (GlideRequestOptions) super.error(resourceId);
	}

	@Override
	@CheckResult
	@NonNull
	public final GlideRequestOptions centerCrop() {
		return (GlideRequestOptions) super.centerCrop();
	}

	@Override
	@CheckResult
	@NonNull
	public final GlideRequestOptions fitCenter() {
		return (GlideRequestOptions) super.fitCenter();
	}

	@Override
	@CheckResult
	@NonNull
	public final GlideRequestOptions circleCrop() {
		return (GlideRequestOptions) super.circleCrop();
	}

	@Override
	@CheckResult
	@NonNull
	public final GlideRequestOptions apply(@NonNull RequestOptions options) {
		// Merges the given options into these and returns the result cast to this type.
		return (GlideRequestOptions) super.apply(options);
	}
}
