/*
 * Opens ActivitySettings once its view model's settings status leaves LOADING, whether the request
 * succeeded or failed. The tests then tap the links whose URLs come from /api/settings, and the
 * blur switch stored in Prefs under "blurred_background". A failing settings request leaves the
 * links starting nothing.
 */
package com.briratra.cleanwallpaperapp

import com.briratra.cleanwallpaperapp.activity.ActivitySettings
import com.briratra.cleanwallpaperapp.network.Status
import com.pixplicity.easyprefs.library.Prefs
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SettingsTest : AppTest() {

    private fun open(): ActivitySettings = start(ActivitySettings::class.java).also { s ->
        waitUntil("settings") { s.viewModel.settings.value?.status != Status.LOADING }
    }

    @Test
    fun linksFromTheServerAndTheBlurSwitch() {
        val b = open().binding
        b.buttonPrivacy.performClick()
        assertEquals("https://example.com/privacy", nextStarted().dataString)
        b.buttonMore.performClick()
        assertEquals("https://example.com/apps", nextStarted().dataString)
        b.buttonRate.performClick()
        assertEquals("https://play.google.com/store/apps/details?id=${app.packageName}", nextStarted().dataString)
        // Each tap on the switch, or on its description, toggles both the switch and the stored
        // preference.
        b.switchBackground.performClick()
        assertTrue(Prefs.getBoolean("blurred_background", false))
        b.backgroundDesc.performClick()
        assertFalse(b.switchBackground.isChecked)
        // The default here is true, so reading false proves that false was actually stored.
        assertFalse(Prefs.getBoolean("blurred_background", true))
    }

    @Test
    fun theStoredBlurIsRestored() {
        Prefs.putBoolean("blurred_background", true)
        assertTrue(open().binding.switchBackground.isChecked)
    }

    @Test
    fun withoutSettingsTheLinksStayIdle() {
        routes["/api/settings"] = MockResponse().setResponseCode(500)
        open().binding.buttonPrivacy.performClick()
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
