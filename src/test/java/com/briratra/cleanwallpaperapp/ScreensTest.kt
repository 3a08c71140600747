/*
 * Drives three screens under Robolectric and reads each intent they start with nextStarted(). The
 * tests check a category row's extra and the list title it leads to, NewApp's store link, and
 * MainActivity's storage request. NewApp is reached the way the splash reaches it, with a stored
 * app id from the i.php answer.
 */
package com.briratra.cleanwallpaperapp

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briratra.cleanwallpaperapp.activity.*
import com.briratra.cleanwallpaperapp.adapter.AdapterCategories
import com.briratra.cleanwallpaperapp.model.ModelCategories
import com.gun0912.tedpermission.TedPermissionActivity
import org.junit.Assert.*
import org.junit.Test

class ScreensTest : AppTest() {

    @Test
    fun aCategoryOpensTheListOfItsName() {
        configure()
        val host = start(NewApp::class.java)
        // The adapter is put in a real RecyclerView inside an activity so its row is laid out and
        // can take a click; waitUntil waits for that row to be bound.
        val rv = RecyclerView(host).apply {
            layoutManager = LinearLayoutManager(host)
            adapter = AdapterCategories().apply { setupData(listOf(ModelCategories.Data("live"))) }
        }
        host.setContentView(rv)
        waitUntil("row") { rv.childCount == 1 }
        rv.getChildAt(0).performClick()
        val intent = nextStarted()
        assertEquals("live", intent.getStringExtra("DATA"))
        // The lower-case category "live" shows as the title "Live".
        assertEquals("Live", start<ActivityWallpaperList2>(intent).binding.toolbarTitle.text)
    }

    @Test
    fun newAppOpensTheStorePageOfTheStoredId() {
        // An i.php answer naming another package makes the splash store it and start NewApp, whose
        // button then uses that id.
        routes["i.php"] = json("""[{"new_app":"com.example.next","interval":2}]""")
        start(ActivitySplash::class.java)
        start<NewApp>(nextStarted()).findViewById<Button>(R.id.button3).performClick()
        val store = nextStarted()
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.example.next", store.dataString)
    }

    @Test
    fun theOlderMainScreenIsRegisteredAndAsksForStorage() {
        // getActivityInfo throws if MainActivity is not declared in the manifest, so this call
        // alone is the registration check.
        app.packageManager.getActivityInfo(ComponentName(app, MainActivity::class.java), 0)
        val main = start(MainActivity::class.java)
        val ask = nextStarted()
        assertEquals(TedPermissionActivity::class.java.name, ask.component!!.className)
        assertTrue(ask.getStringArrayExtra("permissions")!!.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
        start<Activity>(ask)
        assertFalse(main.isFinishing)
    }
}
