package com.pellarel.android.core

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of every screen of the app, with or without the PIN lock.
 */
abstract class BaseActivity : AppCompatActivity()
