/*
 * Room queries over the files table that GalleryRepository reads and writes. getAll and getDeleted
 * split the rows on the isDeleted flag. A soft-deleted row drops out of every listing but is still
 * returned by getDeleted until delete removes it. Each setter changes one column of the row with
 * the given id, and does nothing when no row has that id.
 */
package com.pellarel.android.persistence

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.pellarel.android.persistence.entity.File

@Dao
interface LocalFileIndexDao {

    @Query("SELECT * FROM files WHERE isDeleted = 0")
    suspend fun getAll(): List<File>

    @Query("SELECT * FROM files WHERE isDeleted = 1")
    suspend fun getDeleted(): List<File>

    /**
     * Returns the row id of the inserted row.
     */
    @Insert
    suspend fun create(file: File): Long

    @Delete
    suspend fun delete(file: File)

    @Query("UPDATE files SET contentKey = :contentKey WHERE id = :id")
    suspend fun setContentKey(id: Long, contentKey: String?)

    @Query("UPDATE files SET remoteId = :remoteId WHERE id = :id")
    suspend fun setRemoteId(id: Long, remoteId: Long?)

    @Query("UPDATE files SET parentId = :parentId WHERE id = :id")
    suspend fun setParentId(id: Long, parentId: Long?)

    @Query("UPDATE files SET remoteParentId = :remoteParentId WHERE id = :id")
    suspend fun setRemoteParentId(id: Long, remoteParentId: Long?)

    @Query("UPDATE files SET remoteContentKey = :remoteContentKey WHERE id = :id")
    suspend fun setRemoteContentKey(id: Long, remoteContentKey: String?)

    @Query("UPDATE files SET name = :name WHERE id = :id")
    suspend fun setName(id: Long, name: String)

    @Query("UPDATE files SET isDeleted = 1 WHERE id = :id")
    suspend fun setDeleted(id: Long)
}
