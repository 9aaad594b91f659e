package com.pellarel.android.core.exception

/**
 * The server refused the activation code.
 */
class WrongAccessCodeException(cause: Throwable? = null) : Exception(cause)
