/*
 * Helpers for file work: reading a whole file, writing image bytes into a public Pictures folder
 * and registering them with the media scanner, and downloading a video through PRDownloader into a
 * public Movies folder while updating a detail page's progress views. The suspend functions switch
 * to Dispatchers.IO only for the disk work.
 */
package com.briratra.cleanwallpaperapp.utils

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import android.view.View
import com.briratra.cleanwallpaperapp.R
import com.briratra.cleanwallpaperapp.activity.App
import com.briratra.cleanwallpaperapp.databinding.ItemDetailBinding
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object Utils {
    suspend fun getBytesFromFile(file: File): ByteArray = withContext(Dispatchers.IO) {
        file.readBytes()
    }

    /**
     * Saves the image into Pictures/<app name>/name on the device and has the media scanner add
     * it to the gallery.
     */
    suspend fun downloadFile(context: Context, bytes: ByteArray, name: String) {
        val dir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            context.getString(R.string.app_name)
        )
        val file = File(dir, name)
        withContext(Dispatchers.IO) {
            dir.mkdirs()
            // writeBytes replaces any existing file with the same name.
            file.writeBytes(bytes)
        }
        // The scan starts only after the write has finished, so the scanner sees the whole file.
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
    }

    /**
     * Downloads a video into Movies/<app name>/ under a random name, with the progress shown on
     * the detail page's progress views, then says whether it worked.
     */
    fun downloadToInternal(url: String, context: Context, binding: ItemDetailBinding) {
        val dir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
            context.getString(R.string.app_name)
        )
        dir.mkdirs()
        binding.progressBar.max = 100f
        binding.progressBar.progress = 0f
        binding.buttonPlay.visibility = View.GONE
        binding.layoutProgress.visibility = View.VISIBLE
        // The random UUID name means each download makes a new file and none is overwritten.
        PRDownloader.download(url, dir.absolutePath, "${UUID.randomUUID()}.mp4").build()
            .setOnProgressListener { progress ->
                if (progress.totalBytes > 0) {
                    // Example: 3,000,000 of 12,000,000 bytes gives 25f; with a total of zero or
                    // less the bar stays where it was.
                    binding.progressBar.progress = progress.currentBytes * 100f / progress.totalBytes
                }
            }
            .start(object : OnDownloadListener {
                // Both outcomes bring back the play button and hide the progress layout shown
                // above.
                override fun onDownloadComplete() {
                    binding.buttonPlay.visibility = View.VISIBLE
                    binding.layoutProgress.visibility = View.GONE
                    App.toast(context.getString(R.string.download_success))
                }

                override fun onError(error: com.downloader.Error?) {
                    binding.buttonPlay.visibility = View.VISIBLE
                    binding.layoutProgress.visibility = View.GONE
                    App.toast(context.getString(R.string.download_failed))
                }
            })
    }
}
