package com.briratra.cleanwallpaperapp.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/**
 * A small indeterminate spinner shown while something loads. Back still cancels it; a touch
 * outside does not.
 */
class DialogProgress(context: Context) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        setContentView(ProgressBar(context).apply {
            isIndeterminate = true
            setPadding(padding, padding, padding, padding)
        })
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(false)
    }
}
