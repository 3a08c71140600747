package com.briratra.cleanwallpaperapp

import android.view.inputmethod.EditorInfo
import com.briratra.cleanwallpaperapp.activity.ActivitySearch
import com.briratra.cleanwallpaperapp.adapter.AdapterLatest
import org.junit.Assert.assertEquals
import org.junit.Test

class SearchTest : AppTest() {

    @Test
    fun aSentQueryGivesPagedResultsAndANewQueryStartsAgain() {
        configure()
        routes["query=sea"] = json(page(1, wall("s")))
        val screen = start(ActivitySearch::class.java)
        val adapter = screen.binding.recyclerView.adapter as AdapterLatest
        fun searches() = requests.filter { "/api/search" in it }.map { it.substringAfter('?') }
        fun send(query: String) = screen.binding.searchText.run { setText(query); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }

        send("sky")
        // Three results don't fill the screen, so page 2 (last_page) follows
        waitUntil("two pages") { adapter.itemCount == 6 }
        assertEquals(listOf("query=sky&page=1", "query=sky&page=2"), searches())

        send("sea")
        waitUntil("new results") { adapter.data.map { it.id } == listOf("s") }
        assertEquals("query=sea&page=1", searches().last())
    }
}
