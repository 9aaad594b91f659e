package com.pellarel.android.core.di.module;

import android.content.Context;
import com.pellarel.android.datastore.LocalDataStorage;
import dagger.internal.Preconditions;

/**
 * DaggerAppComponent calls the module method through this class, as Dagger's factories do.
 */
public final class AppModule_ProvideLocalDataStorage$app_releaseFactory {
  private AppModule_ProvideLocalDataStorage$app_releaseFactory() {
  }

  public static LocalDataStorage provideLocalDataStorage$app_release(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideLocalDataStorage$app_release(context));
  }
}
