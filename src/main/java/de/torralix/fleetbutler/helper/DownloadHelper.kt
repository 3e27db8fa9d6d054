/*
 * Queues hidden downloads through the system DownloadManager into the app's own external Downloads
 * folder, and later finds them there by name. downloadFile and getDownloadedFile must be given the
 * same output file name for the file to be found. getFileUri then turns such a File into a content
 * Uri through FileProvider with a fixed authority.
 */
package de.torralix.fleetbutler.helper

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

import androidx.core.content.FileProvider

import java.io.File

class DownloadHelper {
    companion object {
        @JvmStatic
        fun downloadFile(context: Context, url: String?, outputFileName: String?, isAllNetworksAllowed: Boolean): Long? {
            // Returns null when the url or the name is missing, or when the DownloadManager
            // service can't be obtained; otherwise it returns the id from enqueue.
            return if (url != null && outputFileName != null) {
                val request = DownloadManager.Request(Uri.parse(url))
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                // When false, the download is limited to Wi-Fi; when true, no network restriction
                // is set at all.
                if (!isAllNetworksAllowed) {
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
                }
                request.setDestinationInExternalFilesDir(
                    context,
                    Environment.DIRECTORY_DOWNLOADS,
                    outputFileName
                )
                val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
                downloadManager?.enqueue(request)
            } else {
                null
            }
        }

        @JvmStatic
        fun getDownloadedFile(context: Context, outputFileName: String?): File? {
            if (outputFileName == null) return null
            val downloadDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            if (downloadDirectory != null) {
                val downloadedFile = File(downloadDirectory, outputFileName)
                // Returns null both when the external files directory is unavailable and when no
                // file of that name exists yet.
                if (downloadedFile.exists()) {
                    return downloadedFile
                }
            }
            return null
        }

        @JvmStatic
        fun getFileUri(context: Context?, file: File?): Uri? {
            // The authority must match a FileProvider declared by the app, and getUriForFile
            // throws if the file lies outside that provider's configured paths.
            if (file == null || context == null) return null
            return FileProvider.getUriForFile(
                context,
                "com.mobilityinternational.classic.client103.fileprovider",
                file
            )
        }
    }
}
