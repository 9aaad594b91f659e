/*
 * Writes the given presenter straight into the AuthActivity presenter field.
 */
package com.pellarel.android.presentation.auth;

public final class AuthActivity_MembersInjector {
  public static void injectPresenter(AuthActivity instance, AuthContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
