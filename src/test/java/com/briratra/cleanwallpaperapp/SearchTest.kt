/*
 * Sends queries to ActivitySearch as the keyboard's search action would, then checks the requests
 * made to /api/search and the ids held by the AdapterLatest. page's first argument is the last
 * page: the "sea" route with page(1, ...) yields one "s", and with page(2, ...) two requests yield
 * "s", "s". One test covers paging and a new query. The other covers a failed query and an answer
 * that arrives after a newer query.
 */
package com.briratra.cleanwallpaperapp

import android.view.inputmethod.EditorInfo
import com.briratra.cleanwallpaperapp.activity.ActivitySearch
import com.briratra.cleanwallpaperapp.adapter.AdapterLatest
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.TimeUnit

class SearchTest : AppTest() {

    @Test
    fun aSentQueryGivesPagedResultsAndANewQueryStartsAgain() {
        configure()
        routes["query=sea"] = json(page(1, wall("s")))
        val screen = start(ActivitySearch::class.java)
        val adapter = screen.binding.recyclerView.adapter as AdapterLatest
        // Keeps just the query string of each search request, in the order made, e.g.
        // "query=sky&page=2".
        fun searches() = requests.filter { "/api/search" in it }.map { it.substringAfter('?') }
        fun send(query: String) = screen.binding.searchText.run { setText(query); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }

        send("sky")
        // Three results don't fill the screen, so page 2 (last_page) follows
        waitUntil("two pages") { adapter.itemCount == 6 }
        assertEquals(listOf("query=sky&page=1", "query=sky&page=2"), searches())

        send("sea")
        // Compares ids rather than a count, so the old "sky" rows still being shown cannot satisfy
        // the wait.
        waitUntil("new results") { adapter.data.map { it.id } == listOf("s") }
        assertEquals("query=sea&page=1", searches().last())
    }

    @Test
    fun aFailedSearchEndsItsSpinnerAndALateOneIsNotShown() {
        configure()
        routes["query=down"] = MockResponse().setResponseCode(500)
        // The one second body delay lets "sea" be sent and answered before "late" comes back.
        routes["query=late"] = json(page(3, wall("late"))).setBodyDelay(1, TimeUnit.SECONDS)
        routes["query=sea"] = json(page(2, wall("s")))
        val screen = start(ActivitySearch::class.java)
        val adapter = screen.binding.recyclerView.adapter as AdapterLatest
        fun send(query: String) = screen.binding.searchText.run { setText(query); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }

        send("down")
        // A failed request must clear both the activity's loading flag and the swipe spinner, or
        // later queries would find it still busy.
        waitUntil("the error") { !screen.isLoading && !screen.binding.swipeRefresh.isRefreshing }

        // The late answer still has pages left once "sea" has two; it must not replace them.
        send("late")
        send("sea")
        waitUntil("new results") { adapter.data.map { it.id } == listOf("s", "s") }
        val late = System.currentTimeMillis() + 1500
        // The pause of 1.5 s outlasts the one second delay, so the late answer has arrived before
        // the final check.
        waitUntil("the late answer") { System.currentTimeMillis() > late }
        assertEquals(listOf("s", "s"), adapter.data.map { it.id })
    }
}
