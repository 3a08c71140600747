/*
 * Shows a three-column grid of wallpapers for the category named by the DATA intent extra, loading
 * it page by page, and fills one ad slot from whichever ad network the stored preferences select.
 * onCreate starts the ad path, builds the grid and its scroll listener, and then requests the
 * first page. setupData asks getData for page currentPage. getData picks the viewModel call for
 * the category and passes each SUCCESS payload to a callback, which decides whether to replace or
 * append the adapter's data. The scroll listener, setupData, the refresh handler and canLoad all
 * share currentPage, lastPage and isLoading.
 */
package com.briratra.cleanwallpaperapp.activity

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.briratra.cleanwallpaperapp.R
import com.briratra.cleanwallpaperapp.adapter.AdapterLatest
import com.briratra.cleanwallpaperapp.base.BaseActivity
import com.briratra.cleanwallpaperapp.databinding.ActivityWallpaperListBinding
import com.briratra.cleanwallpaperapp.enum_.Wallpaper
import com.briratra.cleanwallpaperapp.model.ModelLatest
import com.briratra.cleanwallpaperapp.network.Status
import com.briratra.cleanwallpaperapp.userpref.SharedPreference
import com.google.ads.mediation.facebook.FacebookAdapter
import com.google.ads.mediation.facebook.FacebookExtras
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class ActivityWallpaperList2 : BaseActivity<ActivityWallpaperListBinding>() {
    private val adapterLatest =  AdapterLatest()
    /**
     * Stops a second page request while one is pending. setupData sets it to true. Only an
     * accepted page or an ERROR response sets it back to false.
     */
    private var isLoading = false
    /**
     * The next page to request, starting at 1. It advances only after a page has been handed to
     * the adapter.
     */
    private var currentPage = 1
    /**
     * Stays 0 until the first response arrives, so canLoad is false before then and scrolling
     * cannot start its own request.
     */
    private var lastPage = 0
    /**
     * Intent extra key holding a Wallpaper enum name. getTitle and getData both match on this
     * name.
     */
    companion object { const val DATA = "DATA" }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ad loading starts before the grid and data request are set up.
        MyadsNative()
        setupRecyclerView()
        // The DATA extra must be present, because the !! throws if it is missing. A name matching
        // no Wallpaper entry gives an empty title.
        binding.toolbarTitle.text = getTitle(intent.getStringExtra(DATA)!!)
        binding.toolbarBack.setOnClickListener { onBackPressed() }
        // Refresh clears the adapter and resets paging so that page 1 is requested again and
        // replaces the data. The spinner is hidden at once, without waiting for the response.
        binding.swipeRefresh.setOnRefreshListener {
            adapterLatest.clearData()
            currentPage = 1
            lastPage = 0
            setupData()
            binding.swipeRefresh.isRefreshing = false
        }
    }
    /**
     * Maps the category name to its title string. Names outside the seven listed cases fall to the
     * empty string.
     */
    private fun getTitle(data: String): String {
        return when (data) {
            Wallpaper.downloaded.name -> getString(R.string.tab_most_download2)
            Wallpaper.latest.name -> getString(R.string.tab_latest2)
            Wallpaper.popular.name -> getString(R.string.tab_popular2)
            Wallpaper.premium.name -> getString(R.string.tab_premium2)
            Wallpaper.free.name -> getString(R.string.tab_free2)
            Wallpaper.live.name -> getString(R.string.tab_live2)
            Wallpaper.random.name -> getString(R.string.tab_random2)
            else -> ""
        }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home closes the activity, but the call still goes on to super, and its result is
        // returned.
        if (item.itemId == android.R.id.home) { finish() }
        return super.onOptionsItemSelected(item)
    }
    private fun setupRecyclerView() {
        binding.recyclerView.apply {
            setHasFixedSize(true)
            val layoutManager = GridLayoutManager(this@ActivityWallpaperList2, 3)
            this.layoutManager = layoutManager
            adapter = adapterLatest
            // loads the next page when the end of the list is reached
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Triggers when the last row is reached. For example, with 30 items the next
                    // page loads once position 29 is visible. Repeated scroll events are ignored
                    // while isLoading is true.
                    val totalItemCount = layoutManager.itemCount
                    val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                    if (!isLoading && canLoad() && lastVisibleItem >= totalItemCount - 1) {
                        setupData(false)
                    }
                }
            })
        }
        setupData()
    }
    /**
     * Passing null for first makes the !! throw. The default true replaces the adapter data, and
     * false appends to it. The callback takes lastPage from the response and accepts the page only
     * if currentPage <= lastPage. For example, with last_page 3 and currentPage 3, the page is
     * added and currentPage becomes 4, so canLoad then returns false. A page that is not accepted
     * is dropped and isLoading stays true.
     */
    internal fun setupData(first: Boolean? = true) {
        isLoading = true
        getData {
            lastPage = it.last_page
            if (canLoad()) {
                if (first!!) { adapterLatest.setupData(it.data) }
                else { adapterLatest.addMoreData(it.data) }
                currentPage++
                isLoading = false
            }
        }
    }
    /**
     * Sends the page number as the "page" parameter. Each branch observes a fresh result with the
     * activity as lifecycle owner, so every call adds another observer. A category outside these
     * seven cases sends no request and leaves isLoading true.
     */
    private fun getData(callback: (ModelLatest) -> Unit) {
        val param = HashMap<String, String>()
        param["page"] = "$currentPage"
        val data = intent.getStringExtra(DATA)
        when (data) {
            Wallpaper.popular.name -> {
                viewModel.getPopular(param).observe(this) { response ->
                    when (response.status) {
                        Status.SUCCESS -> {
                            // A SUCCESS status with null data throws here, because of the !!.
                            callback(response.data!!)
                            // The loading dialog is dismissed twice, here and again inside
                            // setLoading(false).
                            loading.dismiss()
                            setLoading(false)
                        }
                        // Clearing isLoading on error lets the next scroll to the end retry the
                        // same page.
                        Status.ERROR -> { isLoading = false; setLoading(false) }
                        Status.LOADING -> setLoading(true)
                    }
                }
            }
            Wallpaper.downloaded.name -> {
                viewModel.getMostDownloaded(param).observe(this) { response ->
                    when (response.status) {
                        Status.SUCCESS -> {
                            callback(response.data!!)
                            loading.dismiss()
                            setLoading(false)
                        }
                        Status.ERROR -> { isLoading = false; setLoading(false) }
                        Status.LOADING -> setLoading(true)
                    }
                }
            }
            Wallpaper.latest.name -> {
                viewModel.getLatest(param).observe(this) { response ->
                    when (response.status) {
                        Status.SUCCESS -> {
                            callback(response.data!!)
                            loading.dismiss()
                            setLoading(false)
                        }
                        Status.ERROR -> { isLoading = false; setLoading(false) }
                        Status.LOADING -> setLoading(true)
                    }
                }
            }
            Wallpaper.premium.name -> {
                // Premium and free use the same viewModel call and differ only in this "id"
                // parameter: 1 here, 0 in the free branch.
                param["id"] = "1"
                viewModel.getPremiumOrFree(param).observe(this) { response ->
                    when (response.status) {
                        Status.SUCCESS -> {
                            callback(response.data!!)
                            loading.dismiss()
                            setLoading(false)
                        }
                        Status.ERROR -> { isLoading = false; setLoading(false) }
                        Status.LOADING -> setLoading(true)
                    }
                }
            }
            Wallpaper.free.name -> {
                param["id"] = "0"
                viewModel.getPremiumOrFree(param).observe(this) { response ->
                    when (response.status) {
                        Status.SUCCESS -> {
                            callback(response.data!!)
                            loading.dismiss()
                            setLoading(false)
                        }
                        Status.LOADING -> setLoading(true)
                        Status.ERROR -> { isLoading = false; setLoading(false) }
                    }
                }
            }
            Wallpaper.live.name -> {
                viewModel.getLive(param).observe(this) { response ->
                    when (response.status) {
                        Status.SUCCESS -> {
                            callback(response.data!!)
                            loading.dismiss()
                            setLoading(false)
                        }
                        Status.ERROR -> { isLoading = false; setLoading(false) }
                        Status.LOADING -> setLoading(true)
                    }
                }
            }
            Wallpaper.random.name -> {
                viewModel.getRandom(param).observe(this) { response ->
                    when (response.status) {
                        Status.SUCCESS -> {
                            callback(response.data!!)
                            loading.dismiss()
                            setLoading(false)
                        }
                        Status.ERROR -> { isLoading = false; setLoading(false) }
                        Status.LOADING -> setLoading(true)
                    }
                }
            }
        }
    }
    /**
     * Shows or hides the shared loading dialog according to the flag.
     */
    private fun setLoading(isLoading: Boolean) {
        if (isLoading) { loading.show() }
        else { loading.dismiss() }
    }
    /**
     * True while the next page number has not passed the last page the server reported.
     */
    internal fun canLoad(): Boolean {
        return currentPage <= lastPage
    }


    /**
     * AppLovin loader, the native ad it is currently showing, and the banner view. Each is kept so
     * it can be reused or destroyed later.
     */
    private var nativeAdLoaderMax: MaxNativeAdLoader? = null
    private var nativeAdMax: MaxAd? = null
    private var adView: MaxAdView? = null

    /**
     * The "ads_network" preference picks the path: "goads" loads a Google native template,
     * "applovin" starts the AppLovin SDK, and "unity" loads a Google native ad with Facebook
     * extras. Any other value loads no ad.
     */
    fun MyadsNative() {
        //read prefs
        val preference = SharedPreference(this)
        val adNetworkData = preference.getValueString("ads_network")
        val adBannerId = preference.getValueString("lov_native_small")

        if (adNetworkData.equals("goads")) {
            //initialize google
            binding.nativeAdsTemplate.visibility = View.VISIBLE
            MobileAds.initialize(this)
            val adReg = AdRequest.Builder().build()
            Native(adReg)
        }else if (adNetworkData.equals("applovin")) {
            //initialize applovin
            AppLovinSdk.getInstance(this).setMediationProvider("max")
            // The native-or-banner choice runs only after the SDK finishes initializing. An empty
            // "lov_native_small" id falls back to a banner ad.
            AppLovinSdk.initializeSdk(this) { configuration: AppLovinSdkConfiguration ->
                if (adBannerId.equals("")) {
                    //create banner ads
                    createBannerAd()
                } else {
                    //create native ads
                    createNativeAdMax()
                }
            }
        } else if (adNetworkData.equals("unity")) {
            // The initialization listener only logs each adapter's name, description and latency.
            // fabidNative is called right after, without waiting for initialization to finish.
            MobileAds.initialize(this) { initializationStatus ->
                val statusMap = initializationStatus.adapterStatusMap
                for (adapterClass in statusMap.keys) {
                    val status = statusMap[adapterClass]
                    Log.d(
                        "MyApp", String.format(
                            "Adapter Name : %s, Description : %s, Latency : %d",
                            adapterClass, status!!.description, status.latency
                        )
                    )
                }
            }
            fabidNative()

        }

    }

    /**
     * Fills the template view from the "ad_native_banner" unit id with default styling. If the
     * load fails, the template is hidden.
     */
    fun Native(adReg:AdRequest) {
        val nativeAds = binding.nativeAdsTemplate
        nativeAds.visibility = View.VISIBLE
        val preference = SharedPreference(this)
        val adBannerId = preference.getValueString("ad_native_banner")
        val adLoader = AdLoader.Builder(this, adBannerId)
            .forNativeAd { ad: NativeAd ->
                val styles = NativeTemplateStyle.Builder().build()
                nativeAds.setStyles(styles)
                nativeAds.visibility = View.VISIBLE
                nativeAds.setNativeAd(ad)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    nativeAds.visibility = View.GONE
                }
            }).withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
        //load ads
        adLoader.loadAd(adReg)
    }

    fun createNativeAdMax() {
        //load ads
        val preference = SharedPreference(this)
        val adBannerId = preference.getValueString("lov_native_small")
        val nativeAdContainer = binding.adsTemplate
        nativeAdLoaderMax = MaxNativeAdLoader(adBannerId, this)
        // Overwrites any listener set earlier on this loader.
        nativeAdLoaderMax!!.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdClicked(ad: MaxAd) {}
            override fun onNativeAdLoaded(
                nativeAdViewMax: MaxNativeAdView?,
                ad: MaxAd
            ) {
                // Destroys the previously shown native ad before keeping the new one. The
                // container is then cleared, so only one ad view is ever attached.
                if (nativeAdMax != null) {
                    nativeAdLoaderMax!!.destroy(nativeAdMax)
                }

                // Save ad for cleanup.
                nativeAdMax = ad

                // Add ad view to view.
                nativeAdContainer.removeAllViews()
                nativeAdContainer.addView(nativeAdViewMax)
            }

            // Load failures are ignored, which leaves the container as it was.
            override fun onNativeAdLoadFailed(
                adUnitId: String,
                error: MaxError
            ) {
            }
        })
        nativeAdLoaderMax!!.loadAd()
    }

    /**
     * Builds a full-width banner from the "lov_banner" unit id, with its height taken from the
     * banner_height dimension. It is added to the same container that native ads use.
     */
    fun createBannerAd() {
        val adsContainer = binding.adsTemplate
        //read banner
        val preference = SharedPreference(this)
        val adBannerId = preference.getValueString("lov_banner")

        // Create banner.
        adView = MaxAdView(adBannerId, this)
        val viewHeight = resources.getDimensionPixelSize(R.dimen.banner_height)
        adView!!.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, viewHeight
        )
        adsContainer.addView(adView)

        //load banner
        adView!!.loadAd()
    }

    /**
     * Works like Native, but attaches a Facebook extras bundle to the request and finds the
     * template with findViewById. A failed load leaves the template visible.
     */
    fun fabidNative(){
        val bundle: Bundle = FacebookExtras()
            .build()
        var adRequest: AdRequest = AdRequest.Builder()
            .addNetworkExtrasBundle(FacebookAdapter::class.java, bundle)
            .build()


        val nativeAds = findViewById<TemplateView>(R.id.nativeAdsTemplate)
        nativeAds.visibility = View.VISIBLE

        val preference = SharedPreference(this)
        val adBannerId = preference.getValueString("ad_native_banner")
        val adLoader = AdLoader.Builder(this, adBannerId)
            .forNativeAd { ad: NativeAd ->
                val styles = NativeTemplateStyle.Builder().build()
                nativeAds.setStyles(styles)
                nativeAds.visibility = View.VISIBLE
                nativeAds.setNativeAd(ad)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                }
            }).withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
        //load ads
        adLoader.loadAd(adRequest)
    }
}
