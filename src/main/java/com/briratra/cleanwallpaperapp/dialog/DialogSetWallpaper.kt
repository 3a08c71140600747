/*
 * Offers three buttons, each calling setWallpaper with a WallpaperManager target flag.
 * setWallpaper checks for a bitmap and hands it to WallpaperManager. Only after that succeeds does
 * it show the success toast, dismiss and call onDone.
 */
package com.briratra.cleanwallpaperapp.dialog

import android.app.Activity
import android.app.Dialog
import android.app.WallpaperManager
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.Window
import com.briratra.cleanwallpaperapp.R
import com.briratra.cleanwallpaperapp.activity.App
import com.briratra.cleanwallpaperapp.databinding.DialogSetWallpaperBinding

/**
 * Sets the bitmap as the home screen, lock screen or both. On success it dismisses and calls
 * onDone; on failure it says so and stays open for another try.
 */
class DialogSetWallpaper(
    private val activity: Activity,
    private val bitmap: Bitmap?,
    private val onDone: () -> Unit
) : Dialog(activity) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val binding = DialogSetWallpaperBinding.inflate(LayoutInflater.from(activity))
        setContentView(binding.root)
        binding.buttonHome.setOnClickListener { setWallpaper(WallpaperManager.FLAG_SYSTEM) }
        binding.buttonLock.setOnClickListener { setWallpaper(WallpaperManager.FLAG_LOCK) }
        binding.buttonBoth.setOnClickListener {
            // OR-ing the two flags applies the one bitmap to both the home and lock screens in a
            // single call.
            setWallpaper(WallpaperManager.FLAG_SYSTEM or WallpaperManager.FLAG_LOCK)
        }
    }

    private fun setWallpaper(which: Int) {
        val image = bitmap
        if (image == null) {
            App.toast(activity.getString(R.string.wallpaper_set_failed))
            return
        }
        try {
            // A null crop hint uses the whole bitmap; true allows the wallpaper to be backed up.
            WallpaperManager.getInstance(activity).setBitmap(image, null, true, which)
        } catch (e: Exception) {
            App.toast(activity.getString(R.string.wallpaper_set_failed))
            return
        }
        App.toast(activity.getString(R.string.wallpaper_set_success))
        // onDone runs after dismiss, so the caller acts with the dialog already closed.
        dismiss()
        onDone()
    }
}
