/*
 * Lets the user crop, rotate and flip the image from the "image" intent extra and set the result
 * as the wallpaper. setupImage stores the screen size and loads the bitmap into the crop view,
 * locked to that ratio. The buttons then edit the crop, and Done hands the cropped bitmap to
 * DialogSetWallpaper or to WallpaperManager. onCreate also reads the ad network choice from
 * SharedPreference and starts the matching SDK.
 */
package com.briratra.cleanwallpaperapp.activity

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import com.briratra.cleanwallpaperapp.R
import com.briratra.cleanwallpaperapp.base.BaseActivity
import com.briratra.cleanwallpaperapp.databinding.ActivitySetWallpaperBinding
import com.briratra.cleanwallpaperapp.dialog.DialogSetWallpaper
import com.briratra.cleanwallpaperapp.userpref.SharedPreference
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds

class ActivitySetWallpaper : BaseActivity<ActivitySetWallpaperBinding>(ActivitySetWallpaperBinding::inflate) {
    /**
     * Screen size in pixels, filled by setupImage; the crop ratio is locked to width:height, e.g.
     * 1080:2400 on such a display.
     */
    private var height = 0
    private var width = 0
    private var start_set = 0
    /**
     * Holds the banner built by createBannerAd; null until that runs.
     */
    private var adView: MaxAdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupImage()
        setupButton()

        binding.toolbar.title = "Set Wallpaper"

        val pref = SharedPreference(this)

        // The toolbar must be installed as the action bar before supportActionBar is read, or the
        // !! calls throw.
        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)


        // A missing ads_network value is null, which equals none of the names, so no SDK is
        // initialised.
        val ads_network: String? = pref.getValueString("ads_network")
        val native_id = pref.getValueString("lov_native")
        val native_small = pref.getValueString("lov_native_small")
        val unity_id = pref.getValueString("unity_id")

        if (ads_network.equals("goads")) {
            MobileAds.initialize(this)


        } else if (ads_network.equals("applovin")) {

            MobileAds.initialize(this)
            val adRequest = AdRequest.Builder().build()

            AppLovinSdk.initializeSdk(this) {

            }


        } else if (ads_network.equals("unity")) {


        }


        binding.buttonBack.setOnClickListener {
            finish()
        }

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes the screen, like the back button.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    private fun setupImage() {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        height = dm.heightPixels
        width = dm.widthPixels


        // A CustomTarget receives the decoded, center-cropped bitmap so it can be passed to the
        // crop view rather than to an ImageView.
        Glide.with(this).asBitmap()
            .load(intent.getStringExtra("image")!!.replace("localhost", "192.168.1.51")).centerCrop()
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    binding.CropImageView.setImageBitmap(resource)
                    binding.CropImageView.setAspectRatio(width, height)
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    }

    private fun setupButton() = binding.run{

        val pref = SharedPreference(this@ActivitySetWallpaper)

        pref.getValueString("countset")


        buttonRotateLeft.setOnClickListener {
            CropImageView.rotateImage(-90)
        }

        buttonRotateRight.setOnClickListener {
            CropImageView.rotateImage(90)
        }

        buttonAspectRatio.setOnClickListener {
            // Toggles between a free crop and one locked to the screen ratio, each time starting
            // from a reset crop rectangle.
            CropImageView.resetCropRect()
            if (CropImageView.isFixAspectRatio) {
                CropImageView.clearAspectRatio()
                App.toast(getString(R.string.aspect_ratio_unlocked))
            } else {
                CropImageView.setAspectRatio(width, height)
                App.toast(getString(R.string.aspect_ratio_lock))
            }
        }

        buttonFlipHorizontal.setOnClickListener {
            CropImageView.flipImageHorizontally()
        }

        buttonFlipVertical.setOnClickListener {
            CropImageView.flipImageVertically()
        }

        buttonDone.setOnClickListener {
            // From API 24 the cropped bitmap goes to DialogSetWallpaper, whose callback closes
            // this screen; older versions set it directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                DialogSetWallpaper(this@ActivitySetWallpaper, CropImageView.croppedImage) {
                    finish()
                }.show()
            } else {
                setWallpaper()
            }

        }

    }

    private fun setWallpaper() {
        // Any exception from cropping or setBitmap shows the failure toast and leaves the screen
        // open for another try.
        try {
            WallpaperManager.getInstance(applicationContext)
                .setBitmap(binding.CropImageView.croppedImage)
            App.toast(getString(R.string.wallpaper_set_success))
            finish()
        } catch (e: Exception) {
            App.toast(getString(R.string.wallpaper_set_failed))
        }
    }

    /**
     * Builds an AppLovin MaxAdView from the lov_banner unit id, sizes it to full width and the
     * banner_height dimension, adds it to the adsTemplate container and starts loading.
     */
    fun createBannerAd() {
        val adsContainer = findViewById<LinearLayout>(R.id.adsTemplate)
        val pref = SharedPreference(this@ActivitySetWallpaper)
        val unitId = pref.getValueString("lov_banner")
        adView = MaxAdView(unitId, this)

        // Banner height from the dimension resource.
        val heightPx = resources.getDimensionPixelSize(R.dimen.banner_height)

        adView!!.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            heightPx
        )

        adsContainer.addView(adView)

        adView!!.loadAd()
    }

}
