/*
 * Dagger module that binds AuthPresenter to AuthContract.Presenter, so anything asking for that
 * interface receives the presenter.
 */
package com.pellarel.android.presentation.auth.di

import com.pellarel.android.presentation.auth.AuthContract
import com.pellarel.android.presentation.auth.AuthPresenter
import dagger.Binds
import dagger.Module

@Module
interface AuthModule {
    @Binds
    fun presenter(authPresenter: AuthPresenter): AuthContract.Presenter
}
