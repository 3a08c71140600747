/*
 * Checks the home screen of MainActivity2 through FragmentDashboard2. From the three default
 * sections it shows two rows: the first row holds banners via AdapterBanner, and the row titled
 * "Most Downloaded" opens lists or the detail. It also covers pull-to-refresh after a server error
 * and with new data, rebinding the banner row, bottom navigation, the exit dialog on back, and a
 * consent status that survives the start. home() starts the permission activity that MainActivity2
 * launches, then waits for the fragment's two rows.
 */
package com.briratra.cleanwallpaperapp

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.briratra.cleanwallpaperapp.activity.*
import com.briratra.cleanwallpaperapp.adapter.AdapterBanner
import com.briratra.cleanwallpaperapp.databinding.ItemBannerBinding
import com.briratra.cleanwallpaperapp.databinding.ItemDashboardBinding
import com.briratra.cleanwallpaperapp.dialog.DialogSuccess
import com.briratra.cleanwallpaperapp.fragment.FragmentDashboard2
import com.briratra.cleanwallpaperapp.model.ModelLatest
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.*
import org.junit.Test

class HomeTest : AppTest() {

    /** MainActivity2 after its permission check, with the home sections shown. */
    private fun home(): FragmentDashboard2 {
        configure()
        val main = start(MainActivity2::class.java)
        start<Activity>(nextStarted())
        var f: FragmentDashboard2? = null
        waitUntil("home rows") {
            f = main.supportFragmentManager.fragments.filterIsInstance<FragmentDashboard2>().firstOrNull()
            // The two rows come from the three default sections; the adapter data holds only
            // "popular" and "downloaded".
            f?.view != null && f!!.binding.recyclerView.childCount == 2
        }
        return f!!
    }

    private fun opened(cls: Class<*>): Intent = nextStarted().also { assertEquals(cls.name, it.component!!.className) }

    @Test
    fun homeShowsTheSectionsAfterTheFirstAndOpensTheirScreens() {
        val f = home()
        assertEquals(listOf("popular", "downloaded"), f.adapterDashboard2.data.map { it.name })
        val banners = ItemDashboardBinding.bind(f.binding.recyclerView.getChildAt(0)).recyclerViewChild
        assertTrue(banners.adapter is AdapterBanner)
        waitUntil("banners") { banners.childCount == 2 }
        assertEquals("Popular", ItemBannerBinding.bind(banners.getChildAt(0)).title.text)
        banners.getChildAt(1).performClick()
        val list = start<ActivityWallpaperList2>(opened(ActivityWallpaperList2::class.java))
        assertEquals("Popular", list.binding.toolbarTitle.text)

        val row = ItemDashboardBinding.bind(f.binding.recyclerView.getChildAt(1))
        assertEquals("Most Downloaded", row.title.text)
        row.viewAll.performClick()
        assertEquals("downloaded", opened(ActivityWallpaperList2::class.java).getStringExtra("DATA"))
        waitUntil("row") { row.recyclerViewChild.childCount == 2 }
        row.recyclerViewChild.getChildAt(1).performClick()
        val items = opened(ActivityDetail::class.java).getParcelableArrayListExtra<ModelLatest.Data>("item")!!
        // The tapped item is the second wallpaper of the downloaded row, and the detail receives a
        // list holding only "downloaded2".
        assertEquals(listOf("downloaded2"), items.map { it.id })
        f.binding.buttonSearch.performClick()
        opened(ActivitySearch::class.java)
        f.binding.buttonSettings.performClick()
        opened(ActivitySettings::class.java)
    }

    @Test
    fun theBannerRowShowsNoTitleOrViewAllAlsoWhenRecycled() {
        val adapter = home().adapterDashboard2
        // Binding position 1 and then 0 into the same holder checks that the banner row hides the
        // title and "view all" that the previous bind showed.
        val holder = adapter.createViewHolder(FrameLayout(app), 0)
        adapter.bindViewHolder(holder, 1)
        assertEquals(View.VISIBLE, holder.binding.viewAll.visibility)
        adapter.bindViewHolder(holder, 0)
        assertEquals(View.GONE, holder.binding.title.visibility)
        assertEquals(View.GONE, holder.binding.viewAll.visibility)
    }

    @Test
    fun pullToRefreshReloadsTheSections() {
        val f = home()
        val swipe = f.binding.swipeRefresh
        fun pull() {
            // setRefreshing(true) does not call the listener, so the private listener is invoked
            // directly, as a user's pull would.
            swipe.isRefreshing = true
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        }
        routes["/api/home"] = MockResponse().setResponseCode(500)
        pull()
        waitUntil("the spinner gone after an error") { !swipe.isRefreshing }
        // The "latest" section is left out, so only "live" remains in the adapter data.
        routes["/api/home"] = json("""[{"name":"latest","data":[]},{"name":"live","data":[${wall("l")}]}]""")
        pull()
        waitUntil("new sections") { f.adapterDashboard2.data.map { it.name } == listOf("live") }
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun bottomNavigationSwitchesThePagerAndBackAsksBeforeLeavingAndConsentIsKept() {
        ConsentInformation.getInstance(app).consentStatus = ConsentStatus.NON_PERSONALIZED
        val main = home().requireActivity() as MainActivity2
        // Starting the home must not overwrite the consent status that was set beforehand.
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app).consentStatus)
        main.binding.navigation.getChildAt(1).performClick()
        assertEquals(1, main.binding.viewPager.currentItem)
        main.onBackPressed()
        waitUntil("exit dialog") { main.supportFragmentManager.findFragmentByTag("CustomDialogFragment") is DialogSuccess }
        // Back shows a DialogSuccess tagged "CustomDialogFragment" and leaves the activity
        // running.
        assertFalse(main.isFinishing)
    }
}
