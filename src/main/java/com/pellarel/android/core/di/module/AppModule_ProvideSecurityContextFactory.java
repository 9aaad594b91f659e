/*
 * Dagger factory for AuthenticationData. create wraps the module, and get delegates to the static
 * provideSecurityContext. That method calls the module's provider and throws through
 * checkNotNullFromProvides if it returns null.
 */
package com.pellarel.android.core.di.module;

import com.pellarel.android.core.AuthenticationData;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideSecurityContextFactory implements Factory<AuthenticationData> {
  private final AppModule module;

  public AppModule_ProvideSecurityContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public AuthenticationData get() {
    return provideSecurityContext(module);
  }

  public static AppModule_ProvideSecurityContextFactory create(AppModule module) {
    return new AppModule_ProvideSecurityContextFactory(module);
  }

  public static AuthenticationData provideSecurityContext(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideSecurityContext());
  }
}
