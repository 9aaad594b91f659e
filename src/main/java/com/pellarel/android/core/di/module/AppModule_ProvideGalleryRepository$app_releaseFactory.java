package com.pellarel.android.core.di.module;

import android.content.Context;
import com.pellarel.android.persistence.GalleryRepository;
import dagger.internal.Preconditions;

/**
 * DaggerAppComponent calls the module method through this class, as Dagger's factories do.
 */
public final class AppModule_ProvideGalleryRepository$app_releaseFactory {
  private AppModule_ProvideGalleryRepository$app_releaseFactory() {
  }

  public static GalleryRepository provideGalleryRepository$app_release(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideGalleryRepository$app_release(context));
  }
}
