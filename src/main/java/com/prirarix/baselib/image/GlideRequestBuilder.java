/*
 * Request builder that keeps Glide calls typed as GlideRequestBuilder, so option calls chain
 * without casts. Each option method makes sure requestOptions is a GlideRequestOptions, then
 * applies the typed option on it. The load and apply overrides cast the base results back to this
 * class.
 */
package com.prirarix.baselib.image;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * The option methods store their result in requestOptions and return this builder, so calls
 * chain on the same request.
 */
public final class GlideRequestBuilder<T> extends RequestBuilder<T> implements Cloneable {

	/**
	 * Routes the untyped load to loadModel, so both paths return this builder type.
	 */
	@Override
	@CheckResult
	@NonNull
	public final RequestBuilder load(@Nullable Object model) {
		return loadModel(model);
	}

	/**
	 * Routes the untyped load to loadUrl in the same way.
	 */
	@Override
	@CheckResult
	@NonNull
	public final RequestBuilder load(@Nullable String url) {
		return loadUrl(url);
	}

	@Override
	@CheckResult
	public final GlideRequestBuilder<T> clone() {
		// The base clone returns a copy of this runtime class, so the cast holds for copies of
		// this builder.
		return (GlideRequestBuilder<T>) super.clone();
	}

	/**
	 * Package-private, so only this package can create builders; GlideRequestManager does so in
	 * as(Class).
	 */
	GlideRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<T> transcodeClass, @NonNull Context context) {
		super(glide, requestManager, transcodeClass, context);
	}

	@CheckResult
	@NonNull
	public final GlideRequestBuilder<T> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
		// When getMutableOptions() already yields GlideRequestOptions, the typed method is applied
		// directly. Otherwise requestOptions is first copied into a new GlideRequestOptions via
		// apply. The same rule holds in every option method below.
		if (getMutableOptions() instanceof GlideRequestOptions) {
			requestOptions = ((GlideRequestOptions) getMutableOptions()).diskCacheStrategy(strategy);
		} else {
			requestOptions = new GlideRequestOptions().apply(requestOptions).diskCacheStrategy(strategy);
		}
		return this;
	}

	@CheckResult
	@NonNull
	public final GlideRequestBuilder<T> placeholder(@DrawableRes int resourceId) {
		if (getMutableOptions() instanceof GlideRequestOptions) {
			requestOptions = ((GlideRequestOptions) getMutableOptions()).placeholder(resourceId);
		} else {
			requestOptions = new GlideRequestOptions().apply(requestOptions).placeholder(resourceId);
		}
		return this;
	}

	@CheckResult
	@NonNull
	public final GlideRequestBuilder<T> error(@DrawableRes int resourceId) {
		if (getMutableOptions() instanceof GlideRequestOptions) {
			requestOptions = ((GlideRequestOptions) getMutableOptions()).error(resourceId);
		} else {
			requestOptions = new GlideRequestOptions().apply(requestOptions).error(resourceId);
		}
		return this;
	}

	@CheckResult
	@NonNull
	public final GlideRequestBuilder<T> centerCrop() {
		if (getMutableOptions() instanceof GlideRequestOptions) {
			requestOptions = ((GlideRequestOptions) getMutableOptions()).centerCrop();
		} else {
			requestOptions = new GlideRequestOptions().apply(requestOptions).centerCrop();
		}
		return this;
	}

	@CheckResult
	@NonNull
	public final GlideRequestBuilder<T> fitCenter() {
		if (getMutableOptions() instanceof GlideRequestOptions) {
			requestOptions = ((GlideRequestOptions) getMutableOptions()).fitCenter();
		} else {
			requestOptions = new GlideRequestOptions().apply(requestOptions).fitCenter();
		}
		return this;
	}

	@CheckResult
	@NonNull
	public final GlideRequestBuilder<T> circleCrop() {
		if (getMutableOptions() instanceof GlideRequestOptions) {
			requestOptions = ((GlideRequestOptions) getMutableOptions()).circleCrop();
		} else {
			requestOptions = new GlideRequestOptions().apply(requestOptions).circleCrop();
		}
		return this;
	}

	@Override
	@CheckResult
	@NonNull
	public final GlideRequestBuilder<T> apply(@NonNull RequestOptions options) {
		// The base apply merges options into this builder and returns it, so the cast returns this
		// same object.
		return (GlideRequestBuilder) super.apply(options);
	}

	@CheckResult
	@NonNull
	public final GlideRequestBuilder<T> loadModel(@Nullable Object model) {
		// Calls the base load directly; calling this class's load would route back here.
		return (GlideRequestBuilder) super.load(model);
	}

	@CheckResult
	@NonNull
	public final GlideRequestBuilder<T> loadUrl(@Nullable String url) {
		// Calls the base load(String) directly for the same reason.
		return (GlideRequestBuilder) super.load(url);
	}
}
