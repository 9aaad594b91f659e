/*
 * Activity-scoped Dagger subcomponent that fills GalleryActivity's injected fields using
 * GalleryModule's bindings.
 */
package com.pellarel.android.presentation.gallery.di

import com.pellarel.android.core.di.scope.ActivityScope
import com.pellarel.android.presentation.gallery.GalleryActivity
import dagger.Subcomponent

@Subcomponent(modules = [(GalleryModule::class)])
@ActivityScope
interface GalleryComponent {
    fun inject(activity: GalleryActivity)
}
