/*
 * Sets five fields of a TechnicalActivity from Dagger Provider instances. The constructor, or the
 * static create method, stores one provider per field. injectMembers calls get on each provider
 * and passes the result to a matching static inject method, which assigns the field directly.
 * Those static inject methods can also be called with no injector instance, as DaggerAppComponent
 * does, passing values it has already built. Whether repeated injections share one object depends
 * only on the provider supplied, since get is called again on every injectMembers call.
 */
package com.pellarel.android.core;

import com.pellarel.android.datastore.LocalDataStorage;
import com.pellarel.android.datastore.PBDataStorage;
import com.pellarel.android.persistence.FileIndexDatabase;
import com.pellarel.android.service.PinboxApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TechnicalActivity_MembersInjector implements MembersInjector<TechnicalActivity> {
  private final Provider<AuthenticationData> authenticationDataProvider;

  private final Provider<FileIndexDatabase> localFileIndexDatabaseProvider;

  private final Provider<LocalDataStorage> localDataStorageProvider;

  private final Provider<PinboxApiService> pinboxApiServiceProvider;

  private final Provider<PBDataStorage> remoteDataStorageProvider;

  public TechnicalActivity_MembersInjector(
      Provider<AuthenticationData> authenticationDataProvider,
      Provider<FileIndexDatabase> localFileIndexDatabaseProvider,
      Provider<LocalDataStorage> localDataStorageProvider,
      Provider<PinboxApiService> pinboxApiServiceProvider,
      Provider<PBDataStorage> remoteDataStorageProvider) {
    this.authenticationDataProvider = authenticationDataProvider;
    this.localFileIndexDatabaseProvider = localFileIndexDatabaseProvider;
    this.localDataStorageProvider = localDataStorageProvider;
    this.pinboxApiServiceProvider = pinboxApiServiceProvider;
    this.remoteDataStorageProvider = remoteDataStorageProvider;
  }

  /**
   * Returns a new injector on each call and does no null checks, so a null provider only fails
   * later, when injectMembers calls get on it.
   */
  public static MembersInjector<TechnicalActivity> create(
      Provider<AuthenticationData> authenticationDataProvider,
      Provider<FileIndexDatabase> localFileIndexDatabaseProvider,
      Provider<LocalDataStorage> localDataStorageProvider,
      Provider<PinboxApiService> pinboxApiServiceProvider,
      Provider<PBDataStorage> remoteDataStorageProvider) {
    return new TechnicalActivity_MembersInjector(authenticationDataProvider, localFileIndexDatabaseProvider, localDataStorageProvider, pinboxApiServiceProvider, remoteDataStorageProvider);
  }

  /**
   * Assigns the fields in a fixed order: authentication data, file index database, local storage,
   * API service, remote storage. A provider that throws from get stops the sequence, and the
   * fields after it stay unassigned.
   */
  @Override
  public void injectMembers(TechnicalActivity instance) {
    injectAuthenticationData(instance, authenticationDataProvider.get());
    injectLocalFileIndexDatabase(instance, localFileIndexDatabaseProvider.get());
    injectLocalDataStorage(instance, localDataStorageProvider.get());
    injectPinboxApiService(instance, pinboxApiServiceProvider.get());
    injectRemoteDataStorage(instance, remoteDataStorageProvider.get());
  }

  /**
   * Writes the field directly, so TechnicalActivity must keep this field non-private and reachable
   * from this package, or this assignment no longer compiles.
   */
  public static void injectAuthenticationData(TechnicalActivity instance,
      AuthenticationData authenticationData) {
    instance.authenticationData = authenticationData;
  }

  public static void injectLocalFileIndexDatabase(TechnicalActivity instance,
      FileIndexDatabase localFileIndexDatabase) {
    instance.localFileIndexDatabase = localFileIndexDatabase;
  }

  public static void injectLocalDataStorage(TechnicalActivity instance,
      LocalDataStorage localDataStorage) {
    instance.localDataStorage = localDataStorage;
  }

  public static void injectPinboxApiService(TechnicalActivity instance,
      PinboxApiService pinboxApiService) {
    instance.pinboxApiService = pinboxApiService;
  }

  public static void injectRemoteDataStorage(TechnicalActivity instance,
      PBDataStorage remoteDataStorage) {
    instance.remoteDataStorage = remoteDataStorage;
  }
}
