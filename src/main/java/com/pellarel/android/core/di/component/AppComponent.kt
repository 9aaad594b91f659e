/*
 * Root Dagger component in singleton scope, built from AppModule. It injects the technical
 * activity, two workers and the settings fragment. It also exposes the authentication data and the
 * shared PinboxApiService, and hands out the auth, cloud sync, image view and gallery
 * subcomponents.
 */
package com.pellarel.android.core.di.component

import com.pellarel.android.core.AuthenticationData
import com.pellarel.android.core.TechnicalActivity
import com.pellarel.android.core.di.module.AppModule
import com.pellarel.android.presentation.auth.di.AuthComponent
import com.pellarel.android.presentation.cloudsync.di.CloudSyncComponent
import com.pellarel.android.presentation.gallery.di.GalleryComponent
import com.pellarel.android.presentation.imageviewer.di.ImageViewComponent
import com.pellarel.android.presentation.settings.SettingsFragment
import com.pellarel.android.service.CloudSyncWorker
import com.pellarel.android.service.FileLoadWorker
import com.pellarel.android.service.PinboxApiService
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {

    fun inject(technicalActivity: TechnicalActivity)

    val authenticationData: AuthenticationData

    fun inject(cloudSyncWorker: CloudSyncWorker)

    fun createAuthComponent(): AuthComponent

    val cloudSyncComponent: CloudSyncComponent

    val imageViewComponent: ImageViewComponent

    fun inject(fileLoadWorker: FileLoadWorker)

    val galleryComponent: GalleryComponent

    fun inject(settingsFragment: SettingsFragment)

    fun getSharedApiService(): PinboxApiService
}
