/*
 * Static entry point that calls GalleryModule.provideGalleryPresenter with the given context and
 * repository. checkNotNullFromProvides throws on a null result, so callers never receive a null
 * presenter.
 */
package com.pellarel.android.presentation.gallery.di;

import android.content.Context;

import com.pellarel.android.persistence.GalleryRepository;
import com.pellarel.android.presentation.gallery.GalleryContract;

import dagger.internal.Preconditions;

/**
 * DaggerAppComponent calls the module method through this class, as Dagger's factories do.
 */
public final class GalleryModule_ProvideGalleryPresenterFactory {
  public static GalleryContract.Presenter provideGalleryPresenter(GalleryModule instance,
      Context context, GalleryRepository galleryRepository) {
    return Preconditions.checkNotNullFromProvides(instance.provideGalleryPresenter(context, galleryRepository));
  }
}
