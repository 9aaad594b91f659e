/*
 * Dagger subcomponent, activity-scoped and built from AuthModule, that injects AuthActivity's
 * dependencies.
 */
package com.pellarel.android.presentation.auth.di

import com.pellarel.android.core.di.scope.ActivityScope
import com.pellarel.android.presentation.auth.AuthActivity
import dagger.Subcomponent

@ActivityScope
@Subcomponent(modules = [AuthModule::class])
interface AuthComponent {
    fun inject(activity: AuthActivity)
}
