/*
 * Wraps a Retrofit-generated client for the activation, file, album and user endpoints behind
 * suspend functions. Construction builds the RetrofitService proxy from the given Retrofit. Each
 * file, album and user call adds an Authorization header read from authenticationData at call
 * time, so whatever token is stored there when a request is made is the one sent. The three
 * activation calls send only form fields with no header, and activate turns client-error responses
 * into WrongAccessCodeException. Other failures surface as the HttpException or I/O exception the
 * underlying call throws.
 */
package com.pellarel.android.service

import com.pellarel.android.core.AuthenticationData
import com.pellarel.android.core.exception.WrongAccessCodeException
import com.pellarel.android.service.entity.AccessData
import com.pellarel.android.service.entity.File
import com.pellarel.android.service.entity.User
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

class PinboxApiService(private val authenticationData: AuthenticationData, private val retrofit: Retrofit) {

    /**
     * The header map is rebuilt from accessToken on every call rather than kept, so no stale token
     * is held by this class.
     */
    suspend fun getUser(id: Long): User =
            retrofitService.getUser(
                    authorization = mapOf("Authorization" to "Bearer ${authenticationData.accessToken}"),
                    id = id
            )

    /**
     * Sends no Authorization header, and the response body is discarded because the interface
     * method returns Unit.
     */
    suspend fun activationRequest(deviceUid: String, email: String, lang: String) {
        retrofitService.activationRequest(deviceUid, email, lang)
    }

    suspend fun resendActivationRequest(deviceUid: String, email: String, lang: String) {
        retrofitService.resendActivationRequest(deviceUid, email, lang)
    }

    /**
     * Any 4xx status, such as 403, becomes WrongAccessCodeException wrapping the original; a 500
     * or a non-HTTP failure such as a timeout propagates unchanged.
     */
    suspend fun activate(deviceUid: String, email: String, activationCode: String, lang: String): AccessData =
            try {
                retrofitService.activate(deviceUid, email, activationCode, lang)
            } catch (e: HttpException) {
                // The server refuses a wrong activation code with a client error.
                throw if (e.code() in 400..499) WrongAccessCodeException(e) else e
            }

    /**
     * Retrofit leaves out a null query parameter, so get(null) sends the same request as getAll.
     */
    suspend fun get(parentId: Long?): List<File> =
            retrofitService.getFiles(
                    mapOf("Authorization" to "Bearer ${authenticationData.accessToken}"),
                    parentId
            )

    suspend fun getAll(): List<File> =
            retrofitService.getFiles(
                    authorization = mapOf("Authorization" to "Bearer ${authenticationData.accessToken}"),
                    parentId = null
            )

    suspend fun rename(id: Long, name: String) {
        retrofitService.renameFile(
                authorization = mapOf("Authorization" to "Bearer ${authenticationData.accessToken}"),
                fileId = id,
                name = name
        )
    }

    /**
     * A null album id is sent as parentId=0 instead of being dropped as a null query value would
     * be; albumId 7 sends parentId=7.
     */
    suspend fun setParentId(id: Long, albumId: Long?) {
        retrofitService.moveFile(
                mapOf("Authorization" to "Bearer ${authenticationData.accessToken}"),
                id,
                albumId ?: 0
        )
    }

    /**
     * A null parentId leaves parentFolderId out of the form body.
     */
    suspend fun createAlbum(name: String, parentId: Long?): File =
            retrofitService.createAlbum(
                    mapOf("Authorization" to "Bearer ${authenticationData.accessToken}"),
                    name,
                    parentId
            )


    suspend fun delete(id: Long) {
        retrofitService.deleteFile(
                authorization = mapOf("Authorization" to "Bearer ${authenticationData.accessToken}"),
                fileId = id
        )
    }

    suspend fun createFile(name: String, contentKey: String, mimeType: String, size: Long, parentId: Long?): File =
            retrofitService.createFile(
                    authorization = mapOf("Authorization" to "Bearer ${authenticationData.accessToken}"),
                    name = name,
                    contentKey = contentKey,
                    mimeType = mimeType,
                    size = size,
                    parentId = parentId
            )

    /**
     * Describes the HTTP contract that retrofit.create turns into a proxy; paths resolve against
     * the Retrofit base URL, and a non-2xx response makes the suspend method throw HttpException.
     */
    interface RetrofitService {

        @FormUrlEncoded
        @POST("security/activationRequest")
        suspend fun activationRequest(
                @Field("deviceUid") deviceUid: String,
                @Field("email") email: String,
                @Field("lang") lang: String
        )

        @FormUrlEncoded
        @POST("security/resendActivationRequest")
        suspend fun resendActivationRequest(
                @Field("deviceUid") deviceUid: String,
                @Field("email") email: String,
                @Field("lang") lang: String
        )

        @FormUrlEncoded
        @POST("security/activate")
        suspend fun activate(
                @Field("deviceUid") deviceUid: String,
                @Field("email") email: String,
                @Field("activationCode") activationCode: String,
                @Field("lang") lang: String
        ): AccessData

        @GET("files")
        suspend fun getFiles(@HeaderMap authorization: Map<String, String>, @Query("parentId") parentId: Long?): List<File>

        // Rename and move share PUT files and differ only in the query parameters they send.
        @PUT("files")
        suspend fun renameFile(@HeaderMap authorization: Map<String, String>, @Query("id") fileId: Long, @Query("name") name: String)

        @PUT("files")
        suspend fun moveFile(@HeaderMap authorization: Map<String, String>, @Query("id") fileId: Long, @Query("parentId") parentId: Long?)

        // fileId fills the path, so id 42 requests DELETE files/42.
        @DELETE("files/{id}")
        suspend fun deleteFile(@HeaderMap authorization: Map<String, String>, @Path("id") fileId: Long)

        @POST("files")
        @FormUrlEncoded
        suspend fun createFile(
                @HeaderMap authorization: Map<String, String>,
                @Field("name") name: String,
                @Field("contentKey") contentKey: String,
                @Field("mimeType") mimeType: String,
                @Field("size") size: Long,
                @Field("parentFolderId") parentId: Long?
        ): File

        @POST("files/albums")
        @FormUrlEncoded
        suspend fun createAlbum(
                @HeaderMap authorization: Map<String, String>,
                @Field("name") name: String,
                @Field("parentFolderId") parentId: Long?
        ): File

        @GET("users/{id}")
        suspend fun getUser(@HeaderMap authorization: Map<String, String>, @Path("id") id: Long): User
    }

    /**
     * Initialized during construction even though declared last; the methods above can only run on
     * a constructed instance, so they see it set.
     */
    private val retrofitService: RetrofitService = retrofit.create(RetrofitService::class.java)
}
