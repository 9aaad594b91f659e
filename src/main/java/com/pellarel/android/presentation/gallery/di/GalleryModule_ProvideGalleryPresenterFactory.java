package com.pellarel.android.presentation.gallery.di;

import android.content.Context;

import com.pellarel.android.persistence.GalleryRepository;
import com.pellarel.android.presentation.gallery.GalleryContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GalleryModule_ProvideGalleryPresenterFactory implements Factory<GalleryContract.Presenter> {
  private final GalleryModule module;

  private final Provider<Context> contextProvider;

  private final Provider<GalleryRepository> galleryRepositoryProvider;

  public GalleryModule_ProvideGalleryPresenterFactory(GalleryModule module,
      Provider<Context> contextProvider, Provider<GalleryRepository> galleryRepositoryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.galleryRepositoryProvider = galleryRepositoryProvider;
  }

  @Override
  public GalleryContract.Presenter get() {
    return provideGalleryPresenter(module, contextProvider.get(), galleryRepositoryProvider.get());
  }

  public static GalleryModule_ProvideGalleryPresenterFactory create(GalleryModule module,
      Provider<Context> contextProvider, Provider<GalleryRepository> galleryRepositoryProvider) {
    return new GalleryModule_ProvideGalleryPresenterFactory(module, contextProvider, galleryRepositoryProvider);
  }

  public static GalleryContract.Presenter provideGalleryPresenter(GalleryModule instance,
      Context context, GalleryRepository galleryRepository) {
    return Preconditions.checkNotNullFromProvides(instance.provideGalleryPresenter(context, galleryRepository));
  }
}
