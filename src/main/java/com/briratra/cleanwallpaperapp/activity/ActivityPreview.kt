/*
 * Loads the image URL from the "image" intent extra into the preview view with Glide.
 */
package com.briratra.cleanwallpaperapp.activity

import android.os.Bundle
import com.briratra.cleanwallpaperapp.base.BaseActivity
import com.briratra.cleanwallpaperapp.databinding.ActivityPreviewBinding
import com.bumptech.glide.Glide

class ActivityPreview : BaseActivity<ActivityPreviewBinding>(ActivityPreviewBinding::inflate) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws if the extra is missing; "localhost" is swapped for a fixed host before loading.
        Glide.with(this).load(intent.getStringExtra("image")!!.replace("localhost", "192.168.1.51"))
            .into(binding.previewImage)

    }
}
