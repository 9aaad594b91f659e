package com.pellarel.android.core.di.module;

import android.content.Context;
import com.pellarel.android.persistence.FileIndexDatabase;
import dagger.internal.Preconditions;

/**
 * DaggerAppComponent calls the module method through this class, as Dagger's factories do.
 */
public final class AppModule_ProvideFileIndexDb$app_releaseFactory {
  private AppModule_ProvideFileIndexDb$app_releaseFactory() {
  }

  public static FileIndexDatabase provideFileIndexDb$app_release(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideFileIndexDb$app_release(context));
  }
}
