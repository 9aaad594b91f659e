/*
 * Whether cloud sync is on; it decides which sync button the screen shows.
 */
package com.pellarel.android.presentation.cloudsync

enum class SyncState {
    INACTIVE, ACTIVE
}
