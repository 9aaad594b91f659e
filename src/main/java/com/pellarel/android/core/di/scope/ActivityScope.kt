/*
 * A javax.inject scope kept at runtime: bindings marked with it get one instance per component
 * carrying it.
 */
package com.pellarel.android.core.di.scope

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ActivityScope
