/*
 * Holds only a static call to the module's providePBDataStorage with the given AuthenticationData.
 * A null result fails in checkNotNullFromProvides, and the private constructor keeps the class
 * from being instantiated.
 */
package com.pellarel.android.core.di.module;

import com.pellarel.android.core.AuthenticationData;
import com.pellarel.android.datastore.PBDataStorage;
import dagger.internal.Preconditions;

/**
 * DaggerAppComponent calls the module method through this class, as Dagger's factories do.
 */
public final class AppModule_ProvidePBDataStorage$app_releaseFactory {
  private AppModule_ProvidePBDataStorage$app_releaseFactory() {
  }

  public static PBDataStorage providePBDataStorage$app_release(AppModule instance, AuthenticationData authenticationData) {
    return Preconditions.checkNotNullFromProvides(instance.providePBDataStorage$app_release(authenticationData));
  }
}
