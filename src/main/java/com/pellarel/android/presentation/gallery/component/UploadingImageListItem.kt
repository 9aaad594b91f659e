/*
 * Stateless list item that declares no equals, so equality is by identity.
 */
package com.pellarel.android.presentation.gallery.component

class UploadingImageListItem : ListItem()
