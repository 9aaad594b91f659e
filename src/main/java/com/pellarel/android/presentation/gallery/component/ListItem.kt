/*
 * Base type for every row kind of the gallery list.
 */
package com.pellarel.android.presentation.gallery.component

abstract class ListItem
