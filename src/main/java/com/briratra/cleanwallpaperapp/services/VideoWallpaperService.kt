package com.briratra.cleanwallpaperapp.services

import android.content.Context
import android.media.MediaPlayer
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import com.pixplicity.easyprefs.library.Prefs
import java.io.File

/**
 * Live wallpaper that plays the downloaded video (path in Prefs "video_file"), muted and looping.
 */
class VideoWallpaperService : WallpaperService() {
    companion object {
        /** Opens the system's live wallpaper chooser on this service. */
        fun start(context: Context) = openLiveWallpaperChooser(context, VideoWallpaperService::class.java)
    }

    override fun onCreateEngine(): Engine = VideoEngine()

    inner class VideoEngine : Engine() {
        private var player: MediaPlayer? = null

        /** The video the player was opened on, with its modification time; null without a surface. */
        private var loaded: String? = null

        private fun videoFile(): String {
            val path = Prefs.getString("video_file", "") ?: ""
            return "$path@${File(path).lastModified()}"
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            open(holder)
        }

        private fun open(holder: SurfaceHolder) {
            player?.release()
            player = null
            loaded = videoFile()
            val path: String? = Prefs.getString("video_file", "")
            if (path.isNullOrEmpty()) return
            val mediaPlayer = MediaPlayer()
            try {
                mediaPlayer.setSurface(holder.surface)
                mediaPlayer.setDataSource(path)
                mediaPlayer.isLooping = true
                mediaPlayer.setVolume(0f, 0f)
                mediaPlayer.prepare()
            } catch (e: Exception) {
                // An unreadable file leaves the wallpaper blank rather than crashing the service.
                mediaPlayer.release()
                return
            }
            player = mediaPlayer
            if (isVisible) mediaPlayer.start()
        }

        override fun onVisibilityChanged(visible: Boolean) {
            // A video applied while this engine runs is opened when the wallpaper is shown again.
            if (visible && loaded != null && loaded != videoFile()) open(surfaceHolder)
            val mediaPlayer = player ?: return
            if (visible) {
                mediaPlayer.start()
            } else if (mediaPlayer.isPlaying) {
                mediaPlayer.pause()
            }
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            player?.release()
            player = null
            loaded = null
            super.onSurfaceDestroyed(holder)
        }
    }
}
