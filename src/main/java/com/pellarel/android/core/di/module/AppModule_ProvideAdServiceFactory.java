package com.pellarel.android.core.di.module;

import android.content.Context;
import com.pellarel.android.service.AdService;
import dagger.internal.Preconditions;

/**
 * DaggerAppComponent calls the module method through this class, as Dagger's factories do.
 */
public final class AppModule_ProvideAdServiceFactory {
  private AppModule_ProvideAdServiceFactory() {
  }

  public static AdService provideAdService(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideAdService(context));
  }
}
