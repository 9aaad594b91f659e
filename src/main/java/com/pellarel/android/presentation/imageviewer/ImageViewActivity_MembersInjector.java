package com.pellarel.android.presentation.imageviewer;

import com.pellarel.android.service.AdService;

/**
 * Writes the presenter and the ad service directly into ImageViewActivity fields.
 */
public final class ImageViewActivity_MembersInjector {

  public static void injectPresenter(ImageViewActivity instance,
      ImageViewContract.Presenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectAdService(ImageViewActivity instance, AdService adService) {
    instance.adService = adService;
  }
}
