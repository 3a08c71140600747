package com.briratra.cleanwallpaperapp.widget

import android.view.View
import androidx.core.view.ViewCompat
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/**
 * Stacks the next pages behind the current one: each following page is pulled back under it,
 * a little smaller, fainter and shifted right so its edge shows. The current page is on top;
 * pages past offscreenPageLimit are hidden. A page swiped away leaves to the left, fading out.
 */
class SliderTransformer(private val offscreenPageLimit: Int) : ViewPager2.PageTransformer {
    companion object {
        private const val SCALE_STEP = 0.08f
        private const val PEEK_STEP = 0.1f
    }

    private val alphaStep = 1f / (offscreenPageLimit + 1)

    override fun transformPage(page: View, position: Float) {
        ViewCompat.setTranslationZ(page, -abs(position))
        when {
            position <= 0f -> {
                page.translationX = 0f
                page.scaleX = 1f
                page.scaleY = 1f
                page.alpha = (1f + position).coerceAtLeast(0f)
            }
            position <= offscreenPageLimit -> {
                val scale = 1f - SCALE_STEP * position
                page.scaleX = scale
                page.scaleY = scale
                page.translationX = -page.width * position * (1f - PEEK_STEP)
                page.alpha = 1f - alphaStep * position
            }
            else -> {
                page.translationX = -page.width * position
                page.alpha = 0f
            }
        }
    }
}
