package com.briratra.cleanwallpaperapp.fragment

import com.briratra.cleanwallpaperapp.databinding.FragmentDualBinding
import com.briratra.cleanwallpaperapp.base.BaseFragment

/**
 * A pager page that no navigation item leads to: its layout only.
 */
class FragmentDual : BaseFragment<FragmentDualBinding>()
