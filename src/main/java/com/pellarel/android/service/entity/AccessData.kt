/*
 * Holds the access token and user id returned by activate.
 */
package com.pellarel.android.service.entity

data class AccessData(val accessToken: String, val userId: Long)
