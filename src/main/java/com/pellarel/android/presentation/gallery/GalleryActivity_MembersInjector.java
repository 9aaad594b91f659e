package com.pellarel.android.presentation.gallery;

import com.pellarel.android.service.AdService;
import com.pellarel.android.service.LaunchStatService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GalleryActivity_MembersInjector implements MembersInjector<GalleryActivity> {
  private final Provider<GalleryContract.Presenter> presenterProvider;

  private final Provider<AdService> adServiceProvider;

  private final Provider<LaunchStatService> launchStatServiceProvider;

  public GalleryActivity_MembersInjector(Provider<GalleryContract.Presenter> presenterProvider,
      Provider<AdService> adServiceProvider,
      Provider<LaunchStatService> launchStatServiceProvider) {
    this.presenterProvider = presenterProvider;
    this.adServiceProvider = adServiceProvider;
    this.launchStatServiceProvider = launchStatServiceProvider;
  }

  public static MembersInjector<GalleryActivity> create(
      Provider<GalleryContract.Presenter> presenterProvider,
      Provider<AdService> adServiceProvider,
      Provider<LaunchStatService> launchStatServiceProvider) {
    return new GalleryActivity_MembersInjector(presenterProvider, adServiceProvider, launchStatServiceProvider);
  }

  @Override
  public void injectMembers(GalleryActivity instance) {
    injectPresenter(instance, presenterProvider.get());
    injectAdService(instance, adServiceProvider.get());
    injectLaunchStatService(instance, launchStatServiceProvider.get());
  }

  public static void injectPresenter(GalleryActivity instance,
      GalleryContract.Presenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectAdService(GalleryActivity instance, AdService adService) {
    instance.adService = adService;
  }

  public static void injectLaunchStatService(GalleryActivity instance,
      LaunchStatService launchStatService) {
    instance.launchStatService = launchStatService;
  }
}
