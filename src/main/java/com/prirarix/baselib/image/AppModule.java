/*
 * Marks the app's Glide module for Glide's annotation processor.
 */
package com.prirarix.baselib.image;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class AppModule extends AppGlideModule {}
