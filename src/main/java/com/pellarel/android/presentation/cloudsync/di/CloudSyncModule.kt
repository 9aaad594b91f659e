/*
 * Dagger module that supplies CloudSyncPresenter whenever CloudSyncContract.Presenter is
 * requested, so no provider method body is needed.
 */
package com.pellarel.android.presentation.cloudsync.di

import com.pellarel.android.presentation.cloudsync.CloudSyncContract
import com.pellarel.android.presentation.cloudsync.CloudSyncPresenter
import dagger.Binds
import dagger.Module

@Module
interface CloudSyncModule {
    @Binds
    fun presenter(cloudSyncPresenter: CloudSyncPresenter): CloudSyncContract.Presenter
}
