/*
 * Plays a GIF from the app's external Downloads folder as a live wallpaper. The engine decodes the
 * file into a Movie on creation, and again when shown if the file's modification time has changed.
 * drawFrame then paints one frame and reposts itself every FRAME_DELAY_MS while visible. Hiding,
 * losing the surface or destruction clears visible and removes the pending post, which ends the
 * loop. start opens the system chooser on this service.
 */
package com.briratra.cleanwallpaperapp.services

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Movie
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import java.io.File
import kotlin.math.max

/**
 * Live wallpaper that plays image.gif from the app's Downloads folder, frame by frame, scaled to
 * fill the screen.
 */
class GifWallpaperService : WallpaperService() {
    companion object {
        /**
         * 40 ms between draws gives about 25 frames a second; setTime picks which frame by elapsed
         * time.
         */
        private const val FRAME_DELAY_MS = 40L

        /** Opens the system's live wallpaper chooser on this service. */
        fun start(context: Context) = openLiveWallpaperChooser(context, GifWallpaperService::class.java)
    }

    override fun onCreateEngine(): Engine = GifEngine()

    inner class GifEngine : Engine() {
        private val handler = Handler(Looper.getMainLooper())
        private val drawRunnable = Runnable { drawFrame() }
        private var movie: Movie? = null
        private var visible = false
        private var startTime = 0L
        private var loadedModified = 0L

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            load()
        }

        /** Decodes image.gif unless the file is unchanged since it was last decoded. */
        private fun load() {
            val file = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "image.gif")
            // A missing file reports 0, the same as the starting loadedModified, so nothing is
            // decoded and movie stays null until the file appears.
            if (file.lastModified() == loadedModified) return
            loadedModified = file.lastModified()
            movie = Movie.decodeFile(file.absolutePath)
            // Resetting startTime makes a newly decoded GIF begin at its first frame on the next
            // draw.
            startTime = 0L
        }

        override fun onVisibilityChanged(visible: Boolean) {
            this.visible = visible
            if (visible) {
                load()
                drawFrame()
            } else {
                handler.removeCallbacks(drawRunnable)
            }
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            if (visible) drawFrame()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            visible = false
            handler.removeCallbacks(drawRunnable)
            super.onSurfaceDestroyed(holder)
        }

        override fun onDestroy() {
            visible = false
            handler.removeCallbacks(drawRunnable)
            super.onDestroy()
        }

        private fun drawFrame() {
            // Clearing any pending post first keeps a single draw loop when onVisibilityChanged
            // and onSurfaceChanged both call in.
            handler.removeCallbacks(drawRunnable)
            val gif = movie ?: return
            val holder = surfaceHolder
            var canvas: Canvas? = null
            try {
                canvas = holder.lockCanvas()
                if (canvas != null && gif.width() > 0 && gif.height() > 0) {
                    val now = SystemClock.uptimeMillis()
                    if (startTime == 0L) startTime = now
                    // Elapsed time wraps modulo the duration, with 1000 ms used when the GIF
                    // reports none: for a 2000 ms GIF, 4500 ms after start shows the frame at 500
                    // ms.
                    val duration = if (gif.duration() > 0) gif.duration() else 1000
                    gif.setTime(((now - startTime) % duration).toInt())
                    // Centre-crop: the larger ratio fills the screen, the overflow is cut evenly.
                    val scale = max(
                        canvas.width / gif.width().toFloat(),
                        canvas.height / gif.height().toFloat()
                    )
                    // Example: a 1080x1920 canvas and a 400x300 GIF give scale max(2.7, 6.4) =
                    // 6.4. The GIF is drawn at x = (168.75 - 400) / 2 ≈ -115.6 and y = 0 in scaled
                    // units, so equal strips are cut from the sides.
                    canvas.save()
                    canvas.scale(scale, scale)
                    gif.draw(
                        canvas,
                        (canvas.width / scale - gif.width()) / 2f,
                        (canvas.height / scale - gif.height()) / 2f
                    )
                    canvas.restore()
                }
            } finally {
                // Posting in finally hands the surface back even if drawing throws.
                if (canvas != null) holder.unlockCanvasAndPost(canvas)
            }
            if (visible) handler.postDelayed(drawRunnable, FRAME_DELAY_MS)
        }
    }
}

/** Opens the system's live wallpaper chooser on [service]. */
internal fun openLiveWallpaperChooser(context: Context, service: Class<out WallpaperService>) {
    val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(context, service))
    // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}
