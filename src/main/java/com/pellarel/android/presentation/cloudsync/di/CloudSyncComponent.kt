/*
 * Dagger subcomponent in activity scope that uses CloudSyncModule's bindings to inject
 * dependencies into a CloudSyncActivity.
 */
package com.pellarel.android.presentation.cloudsync.di

import com.pellarel.android.core.di.scope.ActivityScope
import com.pellarel.android.presentation.cloudsync.CloudSyncActivity
import dagger.Subcomponent

@Subcomponent(modules = [(CloudSyncModule::class)])
@ActivityScope
interface CloudSyncComponent {
    fun inject(activity: CloudSyncActivity)
}
