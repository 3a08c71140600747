/*
 * Searches wallpapers by the typed text and shows the results page by page in a three-column grid.
 * A search action resets to page 1 and clears the adapter, then setupData asks getData for that
 * page. Each response updates lastPage, fills or extends the adapter and advances currentPage. The
 * scroll listener asks for the next page, guarded by isLoading and canLoad, which share this
 * paging state with the response handler.
 */
package com.briratra.cleanwallpaperapp.activity

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briratra.cleanwallpaperapp.adapter.AdapterLatest
import com.briratra.cleanwallpaperapp.base.BaseActivity
import com.briratra.cleanwallpaperapp.databinding.ActivitySearchBinding
import com.briratra.cleanwallpaperapp.model.ModelLatest
import com.briratra.cleanwallpaperapp.network.Resource
import com.briratra.cleanwallpaperapp.network.Status

class ActivitySearch : BaseActivity<ActivitySearchBinding>(ActivitySearchBinding::inflate) {
    /**
     * Next page to request; reset to 1 by each new query and advanced only after a page is
     * applied.
     */
    private var currentPage = 1
    /**
     * Taken from each response; while it is 0, canLoad is false, so scrolling before the first
     * search never reads the unset search.
     */
    private var lastPage = 0
    private lateinit var search : String
    private val adapterLatest = AdapterLatest()
    /**
     * True from the start of a request until a page is applied or an error arrives; blocks
     * duplicate scroll requests.
     */
    var isLoading: Boolean = false
    /** The pending request; a new one stops observing it, so a stale page is never applied. */
    private var request: LiveData<Resource<ModelLatest>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupButton()
        setupSearchView()
        setupRecyclerView()

        // Pulling to refresh only hides the indicator again; nothing is reloaded.
        binding.swipeRefresh.setOnRefreshListener {
            binding.swipeRefresh.isRefreshing = false
        }
    }

    private fun setupButton() = binding.run{
        buttonBack.setOnClickListener {
            finish()
        }
    }

    private fun setupSearchView()  = binding.run{
        // Handles the keyboard search action or a hardware Enter key-down; anything else returns
        // false so default handling runs.
        searchText.setOnEditorActionListener { v, actionId, event ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            {
                currentPage = 1
                search = v.text.toString()
                adapterLatest.clearData()
                setupData()
                hideKeyboard(v)
                searchText.clearFocus()
                true
            }else{
                false
            }
        }
    }

    private fun hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun setupRecyclerView() = binding.run{
        recyclerView.apply {
            val gridLayoutManager = GridLayoutManager(this@ActivitySearch, 3)
            layoutManager = gridLayoutManager
            adapter = adapterLatest
            // Loads the next page once the last item becomes visible
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // With 30 items, reaching position 29 fetches the next page, if none is
                    // pending and pages remain.
                    if (!isLoading && canLoad() && gridLayoutManager.findLastVisibleItemPosition() == adapterLatest.itemCount - 1) {
                        setupData(false)
                    }
                }
            })
        }
    }

    /**
     * first=true replaces the adapter contents and false appends; a new search uses the default
     * and scrolling passes false.
     */
    fun setupData(first: Boolean? = true) {
        binding.swipeRefresh.isRefreshing = true
        isLoading = true
        getData { data ->
            lastPage = data.last_page
            // lastPage is updated before this check, e.g. currentPage 2 with last_page 3 applies
            // the page and moves to 3, while currentPage 4 applies nothing.
            if (canLoad()) {
                if (first!!) {
                    adapterLatest.setupData(data.data)
                } else {
                    adapterLatest.addMoreData(data.data)
                }
                currentPage++
                binding.swipeRefresh.isRefreshing = false
                isLoading = false

            }

        }
    }

    /**
     * Each call starts a new observation of getSearch and drops the previous one. The callback gets
     * only SUCCESS data, which must be non-null. LOADING shows the dialog; SUCCESS and ERROR dismiss
     * it, and ERROR also ends the pending state so that scrolling can ask again.
     */
    private fun getData(callback: (data: ModelLatest) -> Unit) {
        val param = HashMap<String, String>()
        param["page"] = currentPage.toString()
        param["query"] = search

        request?.removeObservers(this)
        request = viewModel.getSearch(param)
        request!!.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    callback.invoke(it.data!!)
                    loading.dismiss()
                }

                Status.ERROR -> {
                    loading.dismiss()
                    binding.swipeRefresh.isRefreshing = false
                    isLoading = false
                }

                Status.LOADING -> {
                    loading.show()
                }
            }
        }
    }


    /**
     * True while the next page does not exceed the last one reported, e.g. 3 <= 3 allows one more
     * request and 4 <= 3 stops paging.
     */
    fun canLoad(): Boolean {
        return currentPage <= (lastPage)
    }


}
