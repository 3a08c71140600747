/*
 * Opens ActivitySetWallpaper on an image URL, as the detail screen's apply does, and works its
 * CropImageView and the Done dialog. The image comes through the test routes, so a 404 there
 * leaves the cropper empty. A test checks the cropper's aspect lock, rotation and flips, with a
 * toast for each lock change. Another checks which WallpaperManager flags receive a bitmap for
 * each dialog button, through ShadowWallpaperManager. A third covers a wallpaper that cannot be
 * set.
 */
package com.briratra.cleanwallpaperapp

import android.app.WallpaperManager
import android.app.WallpaperManager.FLAG_LOCK
import android.app.WallpaperManager.FLAG_SYSTEM
import android.view.View
import com.briratra.cleanwallpaperapp.activity.ActivitySetWallpaper
import com.canhub.cropper.CropImageView
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWallpaperManager

class SetWallpaperTest : AppTest() {
    private lateinit var screen: ActivitySetWallpaper
    /**
     * Looked up on each use, because open() replaces screen.
     */
    private val crop get() = screen.findViewById<CropImageView>(R.id.CropImageView)!!
    private val wallpapers get() = shadowOf(WallpaperManager.getInstance(app))

    /** Opens the screen as the detail's apply does; with [loaded], waits for the image in the cropper. */
    private fun open(loaded: Boolean = true) {
        configure()
        screen = start(ActivitySetWallpaper::class.java) { putExtra("image", "http://wallpaper-server.example/files/a.png") }
        // A non-null cropped image means the download finished and the bitmap reached the cropper.
        if (loaded) waitUntil("image") { crop.croppedImage != null }
    }

    private fun tap(id: Int) = screen.findViewById<View>(id)!!.performClick()

    private fun toast() = ShadowToast.getTextOfLatestToast().trim()

    @Test
    fun theCropperRotatesFlipsAndLocksTheScreenRatio() {
        open()
        assertTrue(crop.isFixAspectRatio)
        tap(R.id.buttonAspectRatio)
        assertFalse(crop.isFixAspectRatio)
        assertEquals(app.getString(R.string.aspect_ratio_unlocked), toast())
        tap(R.id.buttonAspectRatio)
        assertTrue(crop.isFixAspectRatio)
        assertEquals(app.getString(R.string.aspect_ratio_lock), toast())
        tap(R.id.buttonRotateRight)
        // Right adds 90 degrees and left takes them off again, back to 0.
        assertEquals(90, crop.rotatedDegrees)
        tap(R.id.buttonRotateLeft)
        assertEquals(0, crop.rotatedDegrees)
        tap(R.id.buttonFlipHorizontal)
        tap(R.id.buttonFlipVertical)
        assertTrue(crop.isFlippedHorizontally && crop.isFlippedVertically)
    }

    @Test
    fun doneSetsTheCroppedImageOnHomeLockOrBothThenCloses() {
        for ((button, which) in listOf(R.id.buttonHome to FLAG_SYSTEM, R.id.buttonLock to FLAG_LOCK, R.id.buttonBoth to (FLAG_SYSTEM or FLAG_LOCK))) {
            // Clears the bitmaps left by the previous button, so each round starts with none.
            ShadowWallpaperManager.reset()
            open()
            tap(R.id.buttonDone)
            ShadowDialog.getLatestDialog().findViewById<View>(button)!!.performClick()
            // For buttonLock, which is FLAG_LOCK: which and FLAG_SYSTEM is 0, so no home bitmap is
            // expected, while the lock bitmap must be set.
            assertEquals(which and FLAG_SYSTEM != 0, wallpapers.getBitmap(FLAG_SYSTEM) != null)
            assertEquals(which and FLAG_LOCK != 0, wallpapers.getBitmap(FLAG_LOCK) != null)
            assertTrue(screen.isFinishing)
        }
    }

    @Test
    fun aWallpaperThatCannotBeSetSaysSoAndKeepsTheScreen() {
        // The image request fails, so the cropper never gets a bitmap and open must not wait for
        // one.
        routes["/files/"] = MockResponse().setResponseCode(404)
        open(loaded = false)
        tap(R.id.buttonDone)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.buttonBoth)!!.performClick()
        assertEquals(app.getString(R.string.wallpaper_set_failed), toast())
        // On failure the dialog stays open and the activity keeps running, so the user can try
        // another target.
        assertTrue(dialog.isShowing && !screen.isFinishing)
        assertNull(wallpapers.getBitmap(FLAG_SYSTEM))
    }
}
