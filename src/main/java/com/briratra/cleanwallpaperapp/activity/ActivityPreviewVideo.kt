/*
 * Plays the video whose address comes in the "image" intent extra, muted and looping, once the
 * VideoView reports it is prepared. No playback controls are attached to the view.
 */
package com.briratra.cleanwallpaperapp.activity

import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import com.briratra.cleanwallpaperapp.base.BaseActivity
import com.briratra.cleanwallpaperapp.databinding.ActivityPreviewVideoBinding

class ActivityPreviewVideo : BaseActivity<ActivityPreviewVideoBinding>(ActivityPreviewVideoBinding::inflate) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupVideoPlayer()
    }

    private fun setupVideoPlayer() {
        val mediaController = MediaController(this)
        mediaController.setAnchorView(binding.videoView)
        binding.videoView.setMediaController(null)
        val uri = Uri.parse(intent.getStringExtra("image"))
        binding.videoView.setVideoURI(uri)
        binding.videoView.requestFocus()
        // The MediaPlayer is only reachable inside this callback, so muting, looping and starting
        // all happen once the video is prepared.
        binding.videoView.setOnPreparedListener { mp ->
            mp.setVolume(0f, 0f)
            mp.isLooping = true
            mp.start()

        }
    }
}
