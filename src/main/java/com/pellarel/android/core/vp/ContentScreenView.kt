package com.pellarel.android.core.vp

/**
 * A screen that shows the vault's content.
 */
interface ContentScreenView
