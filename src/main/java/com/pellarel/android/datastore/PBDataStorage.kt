package com.pellarel.android.datastore

import com.amazonaws.auth.AnonymousAWSCredentials
import com.amazonaws.auth.CognitoCredentialsProvider
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import com.pellarel.android.BuildConfig
import com.pellarel.android.core.AuthenticationData
import java.io.File
import java.io.InputStream
import java.util.UUID

/**
 * The cloud content store: objects in the S3 bucket, reached with credentials of the Cognito
 * identity pool. An endpoint, when given, replaces the AWS addresses of both services.
 */
class PBDataStorage(private val authData: AuthenticationData, endpoint: String? = null) {

    private val region = Regions.fromName(BuildConfig.AWS_IP_REGION)

    private val credentialsProvider = if (endpoint == null) {
        CognitoCredentialsProvider(BuildConfig.AWS_IP, region)
    } else {
        val cognitoClient = AmazonCognitoIdentityClient(AnonymousAWSCredentials())
        cognitoClient.setRegion(Region.getRegion(region))
        cognitoClient.setEndpoint(endpoint)
        CognitoCredentialsProvider(null, BuildConfig.AWS_IP, null, null, cognitoClient, null)
    }

    private val s3Client = AmazonS3Client(credentialsProvider, Region.getRegion(region)).apply {
        if (endpoint != null) {
            setEndpoint(endpoint)
            setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build())
        }
    }

    /**
     * Uploads the file under a new key in the user's folder and returns that key.
     */
    fun put(file: File): String {
        val key = "${authData.userId}/${UUID.randomUUID()}"
        s3Client.putObject(BuildConfig.AWS_S3B, key, file)
        return key
    }

    fun getStream(key: String): InputStream = s3Client.getObject(BuildConfig.AWS_S3B, key).objectContent
}
