package com.briratra.cleanwallpaperapp.services

import android.content.Context
import android.media.MediaPlayer
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import com.pixplicity.easyprefs.library.Prefs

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

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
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
            super.onSurfaceDestroyed(holder)
        }
    }
}
