/*
 * Dagger factory for LaunchStatService. create wraps the module, and get calls provideLaunchStat
 * on it each time it is called. checkNotNullFromProvides throws if the module returns null, so
 * callers never receive null.
 */
package com.pellarel.android.core.di.module;

import com.pellarel.android.service.LaunchStatService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideLaunchStatFactory implements Factory<LaunchStatService> {
  private final AppModule module;

  public AppModule_ProvideLaunchStatFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public LaunchStatService get() {
    return provideLaunchStat(module);
  }

  public static AppModule_ProvideLaunchStatFactory create(AppModule module) {
    return new AppModule_ProvideLaunchStatFactory(module);
  }

  public static LaunchStatService provideLaunchStat(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideLaunchStat());
  }
}
