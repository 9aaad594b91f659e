/*
 * Represents one file or folder row in the files table, holding both local fields (contentKey,
 * parentId) and their remote counterparts. MIME-type properties classify the entry, and syncState
 * works out the sync direction from which keys and ids are present. Equality and hashing also
 * cover the Room-ignored children list, so a loaded tree compares as a whole.
 */
package com.pellarel.android.persistence.entity

import android.webkit.MimeTypeMap
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import com.pellarel.android.core.util.LogUtil

import java.io.Serializable
import java.util.Date

import org.apache.commons.io.FilenameUtils

@Entity(tableName = "files")
data class File (@PrimaryKey(autoGenerate = true) val id: Long,
                 val parentId: Long?,
                 val name: String,
                 var size: Long,
                 val createdAt: Date,
                 val mimeType: String,
                 val isDeleted: Boolean,
                 val contentKey: String?,
                 val remoteId: Long?,
                 val remoteParentId: Long?,
                 val remoteContentKey: String?): Serializable {

    /**
     * Declared outside the constructor, so copy() resets it to an empty list and toString omits
     * it. A copy of a File with children therefore does not equal the original.
     */
    @Ignore
    var children = emptyList<File>()

    /**
     * Reads only the stored mimeType; the name's extension is not consulted.
     */
    val isFolder get() = mimeType == "inode/directory"

    /**
     * True when either the stored mimeType or the type MimeTypeMap maps from the name's extension
     * is JPEG or PNG. For example, "a.png" stored as "application/octet-stream" still counts as an
     * image through "png". The array holds String? because the lookup returns null for unknown
     * extensions, and null never matches.
     */
    val isImage
        get() = arrayOf<String?>("image/jpeg", "image/png").intersect(listOf(
                mimeType,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilenameUtils.getExtension(name))
        ).toSet()).isNotEmpty()

    /**
     * Uses the same two-source rule as isImage, for MP4 and MPEG.
     */
    val isVideo
        get() = arrayOf<String?>("video/mp4", "video/mpeg").intersect(listOf(
                mimeType,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilenameUtils.getExtension(name))
        ).toSet()).isNotEmpty()

    /**
     * The result depends on which of remoteId, remoteContentKey and contentKey are non-null. All
     * three set gives SYNCED, and local key only gives READY_FOR_UPLOAD. Remote pair without a
     * local key gives READY_FOR_DOWNLOAD. Any other mix, such as remoteId set but remoteContentKey
     * null, logs an error on each read and yields STATE_ERROR.
     */
    val syncState: Int
        get() {
            if (remoteId != null && remoteContentKey != null && contentKey != null) {
                return STATE_SYNCED
            }
            else if (remoteId == null && remoteContentKey == null && contentKey != null) {
                return STATE_READY_FOR_UPLOAD
            }
            else if(remoteId != null && remoteContentKey != null && contentKey == null) {
                return STATE_READY_FOR_DOWNLOAD
            }
            else {
                LogUtil.logError(Exception("Wrong file state $this"))
                return STATE_ERROR
            }
        }

    // Unlike the generated data class members, children take part in equality.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as File

        if (id != other.id) return false
        if (parentId != other.parentId) return false
        if (name != other.name) return false
        if (size != other.size) return false
        if (createdAt != other.createdAt) return false
        if (mimeType != other.mimeType) return false
        if (isDeleted != other.isDeleted) return false
        if (contentKey != other.contentKey) return false
        if (remoteId != other.remoteId) return false
        if (remoteParentId != other.remoteParentId) return false
        if (remoteContentKey != other.remoteContentKey) return false
        // This is list equality, so child order matters and each child is compared recursively
        // with its own children.
        if (children != other.children) return false

        return true
    }

    /**
     * Must hash the same fields equals compares, children included. Each child File is hashed
     * together with its own children.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (parentId?.hashCode() ?: 0)
        result = 31 * result + name.hashCode()
        result = 31 * result + size.hashCode()
        result = 31 * result + createdAt.hashCode()
        result = 31 * result + mimeType.hashCode()
        result = 31 * result + isDeleted.hashCode()
        result = 31 * result + (contentKey?.hashCode() ?: 0)
        result = 31 * result + (remoteId?.hashCode() ?: 0)
        result = 31 * result + (remoteParentId?.hashCode() ?: 0)
        result = 31 * result + (remoteContentKey?.hashCode() ?: 0)
        result = 31 * result + children.hashCode()
        return result
    }

    /**
     * STATE_ERROR is -1 so it stays apart from the three valid states 0 to 2.
     */
    companion object {
        const val STATE_SYNCED = 0
        const val STATE_READY_FOR_UPLOAD = 1
        const val STATE_READY_FOR_DOWNLOAD = 2
        const val STATE_ERROR = -1

    }
}
