/*
 * Checks ActivityWallpaperList2 for each list kind: the request path it sends and its toolbar
 * title. It also checks paging by scrolling up to last_page, restarting from page 1 on refresh,
 * and asking for a failed page again on the next scroll. Paged answers come from routes keyed by
 * "page=N", with later pages falling back to the default page of three walls.
 */
package com.briratra.cleanwallpaperapp

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.briratra.cleanwallpaperapp.activity.ActivityDetail
import com.briratra.cleanwallpaperapp.activity.ActivityWallpaperList2
import com.briratra.cleanwallpaperapp.adapter.AdapterLatest
import com.briratra.cleanwallpaperapp.model.ModelLatest
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.*
import org.junit.Test

class ListTest : AppTest() {

    private fun list(kind: String) = start(ActivityWallpaperList2::class.java) { putExtra("DATA", kind) }

    @Test
    fun eachKindAsksItsOwnPathAndShowsItsTitle() {
        configure()
        // "premium" and "free" share the premium path and differ only in the id query, 1 or 0.
        for ((kind, path, title) in listOf(
            Triple("popular", "popular?page=1", "Popular"), Triple("downloaded", "downloaded?page=1", "Most Downloaded"),
            Triple("latest", "latest?page=1", "Latest"), Triple("premium", "premium?page=1&id=1", "Premium"),
            Triple("free", "premium?page=1&id=0", "Free"), Triple("live", "live?page=1", "Live"),
            Triple("random", "random?page=1", "Random"))) {
            val screen = list(kind)
            // GET records carry no body, so a request line ends with its path and query.
            waitUntil(path) { requests.any { it.endsWith("/api/$path") } }
            assertEquals(title, screen.binding.toolbarTitle.text)
        }
    }

    @Test
    fun scrollingLoadsPagesUpToTheLastAndRefreshStartsAgain() {
        configure()
        // Page 1 holds 30 walls and says that page 2 is the last.
        routes["page=1"] = json(page(2, *Array(30) { wall("w$it") }))
        val screen = list("latest")
        val rv = screen.binding.recyclerView
        val adapter = rv.adapter as AdapterLatest
        waitUntil("page 1") { rv.childCount > 0 }
        assertEquals(30, adapter.itemCount)
        rv.getChildAt(1).performClick()
        val items = nextStarted().also { assertEquals(ActivityDetail::class.java.name, it.component!!.className) }
            .getParcelableArrayListExtra<ModelLatest.Data>("item")!!
        assertEquals("w1", items[0].id)
        // Tapping row 1 passes the items from that row on: 29 items starting at w1.
        assertEquals(29, items.size)
        assertFalse(requests.any { "page=2" in it })

        rv.scrollToPosition(29)
        // The default page answer adds three walls to the thirty: 33.
        waitUntil("page 2") { adapter.itemCount == 33 }
        rv.scrollToPosition(32)
        waitUntil("end") { rv.findViewHolderForAdapterPosition(32) != null }

        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(screen.binding.swipeRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil("page 1 again") { requests.count { "latest?page=1" in it } == 2 && adapter.itemCount == 30 }
        // last_page is 2, so scrolling to the end never asks for page 3.
        assertFalse(requests.any { "page=3" in it })
    }

    @Test
    fun aFailedPageIsAskedForAgainOnTheNextScroll() {
        configure()
        routes["page=1"] = json(page(2, *Array(30) { wall("w$it") }))
        routes["page=2"] = MockResponse().setResponseCode(500)
        val rv = list("latest").binding.recyclerView
        waitUntil("page 1") { rv.childCount > 0 }
        var to = 29
        waitUntil("page 2 twice") {
            // The target alternates between 29 and 0 (29 - 29 = 0, 29 - 0 = 29), so every try is a
            // real scroll that can ask for page 2 again.
            rv.scrollToPosition(to).also { to = 29 - to }
            requests.count { "page=2" in it } == 2
        }
    }
}
