/*
 * Starts ActivitySplash against routed i.php answers and checks the next activity and what
 * SharedPreference holds. An answer naming another app leads to NewApp and stores its id. A normal
 * answer stores the ad settings and leads to MainActivity2. An HTTP error, an empty list or a
 * dropped connection still leads to MainActivity2.
 */
package com.briratra.cleanwallpaperapp

import com.briratra.cleanwallpaperapp.activity.ActivitySplash
import com.briratra.cleanwallpaperapp.activity.MainActivity2
import com.briratra.cleanwallpaperapp.activity.NewApp
import com.briratra.cleanwallpaperapp.userpref.SharedPreference
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SplashTest : AppTest() {

    @Test
    fun okStoresTheConfigAndOpensTheMainScreen() {
        val splash = start(ActivitySplash::class.java)
        assertEquals(MainActivity2::class.java.name, nextStarted().component!!.className)
        val preference = SharedPreference(app)
        assertEquals("goads", preference.getValueString("ads_network"))
        assertEquals("3", preference.getValueString("countads"))
        assertTrue(splash.isFinishing)
        // The config request carries the id, the app's package and its version name.
        assertTrue(requests.any { "i.php?id=1&pack=com.briratra.cleanwallpaperapp&ver=1.0" in it })
    }

    @Test
    fun anotherNewAppOpensTheNewVersionScreenAndKeepsTheSplash() {
        routes["i.php"] = json("""[{"new_app":"com.example.next","interval":2}]""")
        val splash = start(ActivitySplash::class.java)
        assertEquals(NewApp::class.java.name, nextStarted().component!!.className)
        assertEquals("com.example.next", SharedPreference(app).getValueString("new_app"))
        // Unlike the path to MainActivity2, the splash does not finish before NewApp.
        assertTrue(!splash.isFinishing)
    }

    @Test
    fun anHttpErrorAnEmptyAnswerOrNoAnswerStillOpenTheMainScreen() {
        // The three failures are a 500 status, an empty JSON array and a connection dropped before
        // any answer.
        for (answer in listOf(MockResponse().setResponseCode(500), json("[]"),
                MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))) {
            routes["i.php"] = answer
            start(ActivitySplash::class.java)
            assertEquals(MainActivity2::class.java.name, nextStarted().component!!.className)
        }
        // None of the failures stores new_app, so the key stays absent and reads as null.
        assertEquals(null, SharedPreference(app).getValueString("new_app"))
    }
}
