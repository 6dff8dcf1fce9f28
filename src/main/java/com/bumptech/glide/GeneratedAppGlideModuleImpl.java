/*
 * Forwards Glide's three module hooks (applyOptions, registerComponents, manifest parsing) to one
 * AppModule instance. It excludes no module classes and supplies a request manager factory. That
 * factory builds every RequestManager as a GlideRequestManager from the glide, lifecycle, tree
 * node and context that Glide passes in.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.prirarix.baselib.image.AppModule;
import com.prirarix.baselib.image.GlideRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor makes from the @GlideModule AppModule (no processor runs in
 * this build): Glide finds it by name, and its factory makes Glide.with return GlideRequestManager.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * The same AppModule serves every hook, so its options and its registered components come from
     * one object.
     */
    private final AppModule appGlideModule = new AppModule();

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no module class is excluded by this module.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Each call returns a new factory, but every factory builds the same GlideRequestManager
        // subclass.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                return new GlideRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
