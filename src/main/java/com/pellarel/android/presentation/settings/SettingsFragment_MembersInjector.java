/*
 * Writes the given AuthenticationData straight into SettingsFragment's authenticationData field,
 * so that field cannot be private.
 */
package com.pellarel.android.presentation.settings;

import com.pellarel.android.core.AuthenticationData;

public final class SettingsFragment_MembersInjector {
  public static void injectAuthenticationData(SettingsFragment instance,
      AuthenticationData authenticationData) {
    instance.authenticationData = authenticationData;
  }
}
