/*
 * Request manager whose builders are always GlideRequestBuilder: as(Class) creates them from this
 * manager's glide and context, and the typed helpers cast what the base methods return. Options
 * given to it are stored as GlideRequestOptions, wrapped if needed. The load overrides call the
 * typed methods.
 */
package com.prirarix.baselib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * The typed entry points cast base results to GlideRequestBuilder, and as(Class) creates
 * GlideRequestBuilder instances from this manager's glide and context fields.
 */
public final class GlideRequestManager extends RequestManager {

	@Override
	@CheckResult
	@NonNull
	public final RequestBuilder as(@NonNull Class resourceClass) {
		return new GlideRequestBuilder<>(glide, this, resourceClass, context);
	}

	@Override
	@CheckResult
	@NonNull
	public final RequestBuilder load(@Nullable Object model) {
		return loadModel(model);
	}

	@Override
	@CheckResult
	@NonNull
	public final RequestBuilder load(@Nullable String url) {
		return loadUrl(url);
	}

	public GlideRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	@CheckResult
	@NonNull
	public final GlideRequestBuilder<Bitmap> asBitmap() {
		return (GlideRequestBuilder) super.asBitmap();
	}

	@CheckResult
	@NonNull
	public final GlideRequestBuilder<Drawable> loadUrl(@Nullable String url) {
		// Calls the base load directly; the load override here would route back to this method.
		return (GlideRequestBuilder) super.load(url);
	}

	@CheckResult
	@NonNull
	public final GlideRequestBuilder<Drawable> loadModel(@Nullable Object model) {
		// Calls the base load directly, as loadUrl does.
		return (GlideRequestBuilder) super.load(model);
	}

	@CheckResult
	@NonNull
	public final GlideRequestBuilder<File> asFile() {
		return (GlideRequestBuilder) super.asFile();
	}

	@Override
	protected final void setRequestOptions(@NonNull RequestOptions options) {
		// Options that are not GlideRequestOptions are copied into a new GlideRequestOptions
		// through apply, so the stored options are always of this type.
		if (options instanceof GlideRequestOptions) {
			super.setRequestOptions(options);
		} else {
			super.setRequestOptions(new GlideRequestOptions().apply(options));
		}
	}
}
