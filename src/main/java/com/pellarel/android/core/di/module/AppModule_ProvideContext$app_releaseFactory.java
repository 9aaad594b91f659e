/*
 * Dagger factory for the module's Context. get and the static method both call
 * provideContext$app_release on the held module, and checkNotNullFromProvides throws if the result
 * is null. create wraps a module so the component can call get later.
 */
package com.pellarel.android.core.di.module;

import android.content.Context;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideContext$app_releaseFactory implements Factory<Context> {
  private final AppModule module;

  public AppModule_ProvideContext$app_releaseFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext$app_release(module);
  }

  public static AppModule_ProvideContext$app_releaseFactory create(AppModule module) {
    return new AppModule_ProvideContext$app_releaseFactory(module);
  }

  public static Context provideContext$app_release(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideContext$app_release());
  }
}
