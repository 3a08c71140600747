/*
 * Gives fragments a view binding found by reflection, an onStarted hook that runs from
 * onViewCreated, a lazily made progress dialog and the activity-scoped MainViewModel. The binding
 * is set in onCreateView, so it can be used from onStarted onwards but not earlier.
 */
package com.briratra.cleanwallpaperapp.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.briratra.cleanwallpaperapp.dialog.DialogProgress
import com.briratra.cleanwallpaperapp.network.MainViewModel

/**
 * Inflates the binding of the type argument the subclass gives and calls [onStarted] once the
 * view exists. The view model is the activity's.
 */
abstract class BaseFragment<VB : ViewBinding> : Fragment() {

    lateinit var binding: VB

    private val progress: DialogProgress by lazy { DialogProgress(requireActivity()) }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Generated bindings have a static inflate(LayoutInflater, ViewGroup, boolean); passing
        // false leaves attaching the root to the fragment manager.
        binding = bindingClass(javaClass, BaseFragment::class.java)
            .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
            .invoke(null, inflater, container, false) as VB
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onStarted(savedInstanceState)
    }

    open fun onStarted(savedInstanceState: Bundle?) {}

    /**
     * Scoped to the activity, so all fragments of one activity and BaseActivity.viewModel share
     * the same instance.
     */
    fun getViewModel(): MainViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)

    fun getLoading(): DialogProgress = progress
}
