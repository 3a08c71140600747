/*
 * A dialog that turns a list of tags into one text block and closes on its button.
 */
package com.briratra.cleanwallpaperapp.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.Window
import com.briratra.cleanwallpaperapp.R
import com.briratra.cleanwallpaperapp.databinding.DialogHashtagBinding

/**
 * Lists a wallpaper's tags, one "#tag" a line, with a close button.
 */
class DialogHashtag(context: Context, tags: ArrayList<String>) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val binding = DialogHashtagBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        // Blank tags are dropped: [" a", "", "b "] shows #a and #b on two lines, and when nothing
        // is left the none string is shown instead.
        val names = tags.map { it.trim() }.filter { it.isNotEmpty() }
        binding.textTags.text = if (names.isEmpty()) {
            context.getString(R.string.dialog_hashtag_none)
        } else {
            names.joinToString("\n") { "#$it" }
        }
        binding.buttonClose.setOnClickListener { dismiss() }
    }
}
