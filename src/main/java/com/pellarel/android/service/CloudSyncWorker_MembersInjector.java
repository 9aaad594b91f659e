/*
 * Each static method assigns one collaborator to the matching CloudSyncWorker field. The fields
 * are filled after the worker is constructed, in whatever order the caller uses. Nothing here
 * checks for null.
 */
package com.pellarel.android.service;

import com.pellarel.android.datastore.LocalDataStorage;
import com.pellarel.android.datastore.PBDataStorage;
import com.pellarel.android.persistence.FileIndexDatabase;

/**
 * Writes the four collaborators directly into CloudSyncWorker fields; DaggerAppComponent calls
 * these static setters.
 */
public final class CloudSyncWorker_MembersInjector {
  public static void injectLocalFileIndexDatabase(CloudSyncWorker instance,
      FileIndexDatabase localFileIndexDatabase) {
    instance.localFileIndexDatabase = localFileIndexDatabase;
  }

  public static void injectLocalDataStorage(CloudSyncWorker instance,
      LocalDataStorage localDataStorage) {
    instance.localDataStorage = localDataStorage;
  }

  /**
   * PinboxApiService needs no import because it sits in this same package.
   */
  public static void injectPinboxApiService(CloudSyncWorker instance,
      PinboxApiService pinboxApiService) {
    instance.pinboxApiService = pinboxApiService;
  }

  public static void injectRemoteDataStorage(CloudSyncWorker instance,
      PBDataStorage remoteDataStorage) {
    instance.remoteDataStorage = remoteDataStorage;
  }
}
