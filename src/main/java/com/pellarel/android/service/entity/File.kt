/*
 * Describes one stored file or folder from the file endpoints; only size can change after
 * construction.
 */
package com.pellarel.android.service.entity

import java.io.Serializable
import java.util.Date

open class File(val id: Long, val createdAt: Date, val name: String, val parentId: Long?, val mimeType: String, var size: Long, val contentKey: String?) : Serializable {

    val isFolder get() = mimeType == "inode/directory"
}
