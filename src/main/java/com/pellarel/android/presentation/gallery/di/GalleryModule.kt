/*
 * Binds the gallery presenter contract to a new GalleryPresenter built from a Context and a
 * GalleryRepository. The binding is unscoped, so each injection builds its own presenter.
 */
package com.pellarel.android.presentation.gallery.di

import android.content.Context
import com.pellarel.android.persistence.GalleryRepository
import com.pellarel.android.presentation.gallery.GalleryContract
import com.pellarel.android.presentation.gallery.GalleryPresenter
import dagger.Module
import dagger.Provides

@Module
class GalleryModule {
    @Provides
    fun provideGalleryPresenter(context: Context, galleryRepository: GalleryRepository): GalleryContract.Presenter =
        GalleryPresenter(context, galleryRepository)
}
