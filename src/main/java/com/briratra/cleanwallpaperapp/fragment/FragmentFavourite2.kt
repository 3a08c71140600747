package com.briratra.cleanwallpaperapp.fragment

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.briratra.cleanwallpaperapp.activity.App
import com.briratra.cleanwallpaperapp.adapter.AdapterLatest
import com.briratra.cleanwallpaperapp.base.BaseFragment
import com.briratra.cleanwallpaperapp.databinding.FragmentFavourite2Binding

/**
 * The saved favourites in a three-column grid, read again each time the page resumes so one
 * saved in the detail screen shows up on return.
 */
class FragmentFavourite2 : BaseFragment<FragmentFavourite2Binding>() {
    private val adapterLatest = AdapterLatest()

    override fun onStarted(savedInstanceState: Bundle?) {
        binding.recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        binding.recyclerView.adapter = adapterLatest
    }

    override fun onResume() {
        super.onResume()
        adapterLatest.setupData(App.database.getAll())
    }
}
