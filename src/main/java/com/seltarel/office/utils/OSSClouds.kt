/*
 * Wraps an OSS client bound to one bucket to upload, list, delete and download objects by key.
 * Every operation runs through attempt. attempt logs an exception and turns it into false, so
 * callers get a Boolean, or an empty list when listing, instead of an exception. The client is
 * built once per instance from the application context.
 */
package com.seltarel.office.utils

import android.content.Context
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.ListObjectsRequest
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.apkfuns.logutils.LogUtils
import com.seltarel.office.net.Urls
import java.io.File

/**
 * The user's documents in OSS object storage. Every call is synchronous: callers run it off the
 * main thread where it matters.
 */
class OSSClouds(context: Context) {
    /**
     * Every request of this class targets this one bucket.
     */
    private val bucket = "seltarel-office"
    /**
     * The application context keeps the client from holding an activity.
     */
    private val client = OSSClient(context.applicationContext, Urls.host("https://oss-cn-hangzhou.aliyuncs.com"),
        OSSPlainTextAKSKCredentialProvider("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET"))

    fun upLoading(key: String, data: ByteArray): Boolean = attempt { client.putObject(PutObjectRequest(bucket, key, data)) }

    /** The keys stored under the prefix. */
    fun obtainList(prefix: String): List<String> {
        // Starts empty, so a failed listing returns an empty list, the same as a prefix with no
        // objects.
        var keys = emptyList<String>()
        attempt {
            val request = ListObjectsRequest(bucket)
            request.prefix = prefix
            // Only the keys of the summaries that this single listObjects call returns are kept.
            keys = client.listObjects(request).objectSummaries.map { it.key }
        }
        return keys
    }

    fun deleteFile(key: String): Boolean = attempt { client.deleteObject(DeleteObjectRequest(bucket, key)) }

    /** Saves the object to localPath. */
    fun download(key: String, localPath: String): Boolean = attempt {
        // Both streams are closed by use, even when the copy throws.
        client.getObject(GetObjectRequest(bucket, key)).objectContent.use { input ->
            File(localPath).outputStream().use { input.copyTo(it) }
        }
    }

    /**
     * Catches Exception but not Error; the message goes to the log, and the caller gets only
     * false.
     */
    private fun attempt(work: () -> Unit): Boolean = try {
        work()
        true
    } catch (e: Exception) {
        LogUtils.e("OSS: " + e.message)
        false
    }
}
