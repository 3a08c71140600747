/*
 * Checks how taps on the wallpaper list move the stored "countads" value against "interval" and
 * when the interstitial shows, and that a failed latest request reports LOADING then ERROR and
 * closes the loading dialog. Every case runs through AppTest's proxied mock server and main-looper
 * waiting. taps() clicks the list's first row n times and reads the preference after each tap.
 */
package com.briratra.cleanwallpaperapp

import com.briratra.cleanwallpaperapp.activity.ActivityWallpaperList2
import com.briratra.cleanwallpaperapp.network.Status
import com.briratra.cleanwallpaperapp.userpref.SharedPreference
import com.google.android.gms.ads.interstitial.InterstitialAd
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class AdsPacingTest : AppTest() {

    private fun list() = start(ActivityWallpaperList2::class.java) { putExtra(ActivityWallpaperList2.DATA, "latest") }

    /** Taps the first wallpaper of the latest list; answers the stored count after each tap. */
    private fun taps(n: Int): List<String?> {
        val rows = list().binding.recyclerView
        // Rows exist only after the mock server has answered the latest request, so clicking
        // before this point would find no child.
        waitUntil("rows") { rows.childCount > 0 }
        return List(n) {
            rows.getChildAt(0).performClick()
            // A condition that is already true idles the main looper exactly once, so the click's
            // posted work runs before the preference is read.
            waitUntil { true }
            SharedPreference(app).getValueString("countads")
        }
    }

    @Test
    fun tapsCountToTheIntervalThenShowTheLoadedAd() {
        // With interval 2 from 0, the taps store 1 and then 2. The third tap is due, so it shows
        // the loaded ad and resets the count to "0".
        configure(interval = 2, countads = 0)
        InterstitialAd.setFillForTest(true)
        assertEquals(listOf("1", "2", "0"), taps(3))
        assertEquals(1, InterstitialAd.getShownCountForTest())
    }

    @Test
    fun dueWithNoAdStoresTheIntervalAndLoadsOne() {
        // The count is already at the interval but no ad is loaded after setup's reset. The first
        // tap keeps "2" and loads an ad, and the second tap shows it and stores "0".
        configure(interval = 2, countads = 2)
        InterstitialAd.setFillForTest(true)
        assertEquals(listOf("2", "0"), taps(2))
        assertEquals(1, InterstitialAd.getShownCountForTest())
    }

    @Test
    fun anHttpErrorEndsLoadingWithErrorAndDismissesTheDialog() {
        configure()
        // Routes are checked before the default answers, so only the latest list gets a 500.
        routes["/api/latest"] = MockResponse().setResponseCode(500)
        val screen = list()
        val statuses = ArrayList<Status>()
        screen.viewModel.getLatest(hashMapOf("page" to "1")).observe(screen) { statuses += it.status }
        waitUntil("the error and the dialog gone") { Status.ERROR in statuses && !screen.loading.isShowing }
        assertEquals(listOf(Status.LOADING, Status.ERROR), statuses)
        // The latest dialog is the loading one, so no other dialog appeared over it.
        assertSame(screen.loading, ShadowDialog.getLatestDialog())
    }
}
