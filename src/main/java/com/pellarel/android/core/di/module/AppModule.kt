/*
 * Dagger module that builds app-wide objects from the Application. The auth data, context and
 * launch statistics are singletons; the other providers are unscoped, so Dagger calls them on each
 * injection. The optional endpoint override is passed to both the cloud storage and the Retrofit
 * base URL. The API service shares the singleton AuthenticationData.
 */
package com.pellarel.android.core.di.module

import android.content.Context
import com.google.gson.GsonBuilder
import com.pellarel.android.Application
import com.pellarel.android.BuildConfig
import com.pellarel.android.core.AuthenticationData
import com.pellarel.android.datastore.LocalDataStorage
import com.pellarel.android.datastore.PBDataStorage
import com.pellarel.android.persistence.FileIndexDatabase
import com.pellarel.android.persistence.GalleryRepository
import com.pellarel.android.service.AdService
import com.pellarel.android.service.LaunchStatService
import com.pellarel.android.service.PinboxApiService
import dagger.Module
import dagger.Provides
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import javax.inject.Singleton

@Module
class AppModule(private val application: Application) {

    /**
     * The JVM system property "pinbox.endpoint" points the API and the AWS clients at another
     * server, e.g. "http://127.0.0.1:8089"; without it the BuildConfig values stand.
     */
    private val endpoint: String? = System.getProperty(ENDPOINT_PROPERTY)

    /**
     * Singleton, so every consumer gets the same holder object; the values themselves live in
     * preferences either way.
     */
    @Provides
    @Singleton
    fun provideSecurityContext(): AuthenticationData = AuthenticationData(application)

    @Provides
    @Singleton
    internal fun provideContext(): Context = application

    @Provides
    @Singleton
    fun provideLaunchStat(): LaunchStatService = LaunchStatService(application)

    @Provides
    internal fun provideFileIndexDb(context: Context): FileIndexDatabase = FileIndexDatabase.getInstance(context)

    @Provides
    internal fun provideLocalDataStorage(context: Context): LocalDataStorage = LocalDataStorage(context)

    @Provides
    internal fun providePBDataStorage(authenticationData: AuthenticationData): PBDataStorage =
        PBDataStorage(authenticationData, endpoint)

    @Provides
    internal fun provideGalleryRepository(context: Context): GalleryRepository = GalleryRepository(context)

    @Provides
    internal fun provideUserPinboxApiService(authenticationData: AuthenticationData): PinboxApiService {
        // Gson reads and writes Date fields in the server's DATE_FORMAT.
        val gson = GsonBuilder().setDateFormat(DATE_FORMAT).create()
        val retrofit = Retrofit.Builder()
            .baseUrl(endpoint?.let { "$it/" } ?: BuildConfig.API_URL)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
        // Unscoped, so each injection builds a new Gson, Retrofit and service.
        return PinboxApiService(authenticationData, retrofit)
    }

    @Provides
    fun provideAdService(context: Context): AdService = AdService(context)

    companion object {
        // Read once per AppModule instance, into endpoint.
        const val ENDPOINT_PROPERTY = "pinbox.endpoint"

        /**
         * The date format of the API's JSON, shared with the server.
         */
        const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
    }
}
