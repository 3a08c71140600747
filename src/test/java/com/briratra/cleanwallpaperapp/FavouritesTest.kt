/*
 * Checks the favourites tab of MainActivity2 against App.database. An item is inserted and the
 * permission screen is started. The second bottom-navigation entry is then opened, and the test
 * waits for FragmentFavourite2, found by tag "f1", to list the item. After a second insert, a
 * pause and resume must show two rows. The first row opens ActivityDetail with "f2" first in its
 * item extra.
 */
package com.briratra.cleanwallpaperapp

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.briratra.cleanwallpaperapp.activity.ActivityDetail
import com.briratra.cleanwallpaperapp.activity.App
import com.briratra.cleanwallpaperapp.activity.MainActivity2
import com.briratra.cleanwallpaperapp.fragment.FragmentFavourite2
import com.briratra.cleanwallpaperapp.model.ModelLatest.Data
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class FavouritesTest : AppTest() {

    @Test
    fun savedWallpapersShowFreshOnResumeAndOpenTheDetail() {
        configure()
        App.database.insert(Data("f1"))
        val main = Robolectric.buildActivity(MainActivity2::class.java).setup()
        start<Activity>(nextStarted()) // TedPermission's screen, answering "granted"
        val nav = main.get().binding.navigation
        // The navigation has its two entries only after the permission answer.
        waitUntil("the permission") { nav.childCount == 2 }
        nav.getChildAt(1).performClick()
        lateinit var list: RecyclerView
        waitUntil("favourites") {
            val f = main.get().supportFragmentManager.findFragmentByTag("f1") as FragmentFavourite2?
            f?.view != null && f.binding.recyclerView.also { list = it }.childCount == 1
        }
        App.database.insert(Data("f2"))
        // The list is reloaded on resume rather than only at creation.
        main.pause().resume()
        waitUntil("the new favourite") { list.childCount == 2 }
        list.getChildAt(0).performClick()
        val detail = nextStarted()
        assertEquals(ActivityDetail::class.java.name, detail.component!!.className)
        assertEquals("f2", detail.getParcelableArrayListExtra<Data>("item")!![0].id)
    }
}
