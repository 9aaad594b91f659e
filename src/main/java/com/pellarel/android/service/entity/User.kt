/*
 * Holds the user record that getUser returns.
 */
package com.pellarel.android.service.entity

data class User(val id: Long, val distributedRegionId: Int, val email: String, val lang: String)
