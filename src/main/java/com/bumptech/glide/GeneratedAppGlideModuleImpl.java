/*
 * Bridges Glide to the app's module. Each hook that Glide calls is forwarded unchanged to the one
 * SelrenorGlideModule built with this object, so options, registered components and the
 * manifest-parsing choice all come from it.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import au.com.selrenor.android.widget.ImageRequestManager;
import au.com.selrenor.android.widget.SelrenorGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Written by hand in place of the class Glide's annotation processor generates (the build runs no
 * processor): Glide looks this class up by name, applies SelrenorGlideModule's options, and builds
 * every RequestManager as an ImageRequestManager, which GlideProvider relies on.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final SelrenorGlideModule appGlideModule;

    /**
     * The context is not used; the module is built without it.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new SelrenorGlideModule();
    }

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
        // No module class is excluded, so nothing Glide discovers is filtered out here.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    com.bumptech.glide.manager.RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference is the factory, so every manager Glide creates is an
        // ImageRequestManager built from the arguments the factory receives.
        return ImageRequestManager::new;
    }
}
