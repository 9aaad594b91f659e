package com.pellarel.android.presentation.cloudsync;

/**
 * Writes the presenter directly into the CloudSyncActivity field; DaggerAppComponent calls it.
 */
public final class CloudSyncActivity_MembersInjector {
  public static void injectPresenter(CloudSyncActivity instance,
      CloudSyncContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
