/*
 * Dagger subcomponent whose generated implementation fills the injected members of
 * ImageViewActivity, holding one instance of each ActivityScope binding per component.
 */
package com.pellarel.android.presentation.imageviewer.di

import com.pellarel.android.core.di.scope.ActivityScope
import com.pellarel.android.presentation.imageviewer.ImageViewActivity
import dagger.Subcomponent

/**
 * Activity-scoped subcomponent that injects ImageViewActivity.
 */
@Subcomponent
@ActivityScope
interface ImageViewComponent {
    fun inject(activity: ImageViewActivity)
}
