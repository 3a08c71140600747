/*
 * Drives VideoWallpaperService's engine through its surface and visibility callbacks under
 * Robolectric, with fake media registered on ShadowMediaPlayer for the stored video path. engine()
 * writes that path to Prefs only after onCreateEngine returns, so the tests rely on the engine
 * reading it on a later callback. It also installs a create listener that keeps the newest
 * MediaPlayer. The tests then check that player's source, looping, volume and state, where END
 * marks a released player.
 */
package com.briratra.cleanwallpaperapp

import android.media.MediaPlayer
import android.view.SurfaceView
import com.briratra.cleanwallpaperapp.services.VideoWallpaperService
import com.pixplicity.easyprefs.library.Prefs
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State.END
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.IOException

/**
 * The video live wallpaper's engine on a surface. (The GIF engine decodes with android.graphics.Movie,
 * which Robolectric can't decode, so only its start() is tested, through the detail's apply.)
 */
class LiveWallpaperTest : AppTest() {
    private val path get() = File(app.getExternalFilesDir("VIDEO"), "video_wallpaper.mp4").path
    private val holder get() = SurfaceView(app).holder
    /**
     * Always the most recently created MediaPlayer; a test that expects a replacement keeps the
     * old one in a local first.
     */
    private var player: MediaPlayer? = null

    /** An engine of the service, on the video the detail's apply stored in Prefs "video_file". */
    private fun engine() = Robolectric.setupService(VideoWallpaperService::class.java).onCreateEngine().also {
        Prefs.putString("video_file", path)
        ShadowMediaPlayer.setCreateListener { p, _ -> player = p }
    }

    @Test
    fun theVideoEnginePlaysTheVideoMutedInALoopWhileVisible() {
        // ShadowMediaPlayer rejects a data source that has no registered info or exception; this
        // gives the path a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(1000, 0))
        val engine = engine()
        engine.onSurfaceCreated(holder)
        val player = player!!
        assertEquals(DataSource.toDataSource(path), shadowOf(player).dataSource)
        assertTrue(player.isLooping && shadowOf(player).leftVolume == 0f && !player.isPlaying)
        engine.onVisibilityChanged(true)
        assertTrue(player.isPlaying)
        engine.onVisibilityChanged(false)
        assertFalse(player.isPlaying)
        engine.onSurfaceDestroyed(holder)
        assertEquals(END, shadowOf(player).state)
    }

    @Test
    fun aVideoAppliedWhileTheEngineRunsPlaysWhenShownAgain() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(1000, 0))
        // The shadow plays from the registered info, so these bytes are never decoded. What
        // matters is that the second write below changes both the contents and the modification
        // time, from 1,000,000 to 2,000,000 ms.
        File(path).apply { writeBytes(PNG); setLastModified(1_000_000) }
        val engine = engine()
        engine.onSurfaceCreated(holder)
        engine.onVisibilityChanged(true)
        val first = player!!
        engine.onVisibilityChanged(false)
        File(path).apply { writeBytes(DetailTest.GIF); setLastModified(2_000_000) }
        engine.onVisibilityChanged(true)
        assertEquals(END, shadowOf(first).state)
        assertTrue(player !== first && player!!.isPlaying)
    }

    @Test
    fun anUnreadableVideoLeavesTheWallpaperBlank() {
        // setDataSource on this path now throws this IOException, and the engine is expected to
        // release the player instead of playing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), IOException("unreadable"))
        val engine = engine()
        engine.onSurfaceCreated(holder)
        engine.onVisibilityChanged(true)
        assertEquals(END, shadowOf(player!!).state)
    }
}
