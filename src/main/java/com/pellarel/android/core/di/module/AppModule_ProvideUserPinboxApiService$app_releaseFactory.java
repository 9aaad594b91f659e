/*
 * Holds only a static call to the module's provideUserPinboxApiService, passing on the
 * AuthenticationData. checkNotNullFromProvides rejects a null result, and the private constructor
 * blocks instantiation.
 */
package com.pellarel.android.core.di.module;

import com.pellarel.android.core.AuthenticationData;
import com.pellarel.android.service.PinboxApiService;
import dagger.internal.Preconditions;

/**
 * DaggerAppComponent calls the module method through this class, as Dagger's factories do.
 */
public final class AppModule_ProvideUserPinboxApiService$app_releaseFactory {
  private AppModule_ProvideUserPinboxApiService$app_releaseFactory() {
  }

  public static PinboxApiService provideUserPinboxApiService$app_release(AppModule instance, AuthenticationData authenticationData) {
    return Preconditions.checkNotNullFromProvides(instance.provideUserPinboxApiService$app_release(authenticationData));
  }
}
