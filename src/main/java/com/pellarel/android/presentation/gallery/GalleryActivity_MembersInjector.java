/*
 * Each static method assigns one collaborator to the matching GalleryActivity field without
 * checking it. Those lateinit fields throw if they are read before their method has run.
 */
package com.pellarel.android.presentation.gallery;

import com.pellarel.android.service.AdService;
import com.pellarel.android.service.LaunchStatService;

/**
 * Writes the collaborators directly into GalleryActivity fields; DaggerAppComponent calls it.
 */
public final class GalleryActivity_MembersInjector {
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
