/*
 * Shows the home dashboard: a vertical list of wallpaper sections from the view model, each drawn
 * as a titled horizontal strip or, for the HOME_BANNER section, as a banner carousel, with
 * settings and search buttons and pull-to-refresh. After the first successful load, the stored tap
 * count is read and native and interstitial ads are set up for whichever network the "ads_network"
 * preference names: "goads", "applovin" or "unity". Every "view all" tap and every wallpaper tap
 * opens a screen and then calls MyadsInter. MyadsInter counts taps in start_ads, mirrors the count
 * to preferences, and tries an interstitial once the count reaches the "interval" preference. Ads
 * load asynchronously into fields that this tap handler reads later.
 */
package com.briratra.cleanwallpaperapp.fragment

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkUtils
import com.briratra.cleanwallpaperapp.Config
import com.briratra.cleanwallpaperapp.R
import com.briratra.cleanwallpaperapp.activity.ActivityDetail
import com.briratra.cleanwallpaperapp.activity.ActivitySearch
import com.briratra.cleanwallpaperapp.activity.ActivitySettings
import com.briratra.cleanwallpaperapp.activity.ActivityWallpaperList2
import com.briratra.cleanwallpaperapp.adapter.AdapterBanner
import com.briratra.cleanwallpaperapp.base.BaseFragment
import com.briratra.cleanwallpaperapp.base.BaseRVAdapter
import com.briratra.cleanwallpaperapp.base.BaseViewHolder
import com.briratra.cleanwallpaperapp.databinding.FragmentDashboard2Binding
import com.briratra.cleanwallpaperapp.databinding.ItemDashboardBinding
import com.briratra.cleanwallpaperapp.databinding.ItemWallpaperHorizontalBinding
import com.briratra.cleanwallpaperapp.enum_.Wallpaper
import com.briratra.cleanwallpaperapp.model.ModelHome
import com.briratra.cleanwallpaperapp.model.ModelLatest
import com.briratra.cleanwallpaperapp.network.Status
import com.briratra.cleanwallpaperapp.userpref.SharedPreference
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.ads.mediation.facebook.FacebookAdapter
import com.google.ads.mediation.facebook.FacebookExtras
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

/**
 * Holds the dashboard list and the ad state that the nested inner adapters share, since they call
 * the fragment's members directly.
 */
class FragmentDashboard2 : BaseFragment<FragmentDashboard2Binding>() {
    /**
     * Banner adapter of the most recently bound HOME_BANNER row; each bind of such a row replaces
     * it.
     */
    private var adapterFeatured: AdapterBanner? = null
    val adapterDashboard2 = AdapterDashboard2()
    private var adView: MaxAdView? = null
    /**
     * Google interstitial used by both the "goads" and "unity" paths: set when a load finishes,
     * cleared on load failure or once shown; null means nothing is ready to show.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Assigned only by createInterstitialAdAppLovin, which replaces it with a fresh, loading
     * instance on every call.
     */
    private lateinit var interstitialAdAppLovin: MaxInterstitialAd
    /**
     * Taps since the last interstitial attempt; seeded from the "countads" preference on the first
     * successful load and compared with the "interval" preference in MyadsInter.
     */
    private var start_ads = 0
    private var nativeAdLoaderMax: MaxNativeAdLoader? = null
    /**
     * Last native ad delivered by the MAX loader, kept so it can be destroyed when a newer one
     * replaces it.
     */
    private var nativeAdMax: MaxAd? = null

    private val TESTMODE_UNITY_ADS = true
    override fun onStarted(savedInstanceState: Bundle?) {
        super.onStarted(savedInstanceState)

        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapterDashboard2


        val preference = SharedPreference(requireContext())
        val adsNetwork = preference.getValueString("ads_network")

        // Only this first load reads the stored count and starts ads. It all runs synchronously
        // before any row is laid out, so by the time a row can be tapped the interstitial has been
        // requested and, for "applovin", the lateinit field is set. "countads" must hold an
        // integer string; a missing value throws at the !!.
        getHome { dashboard ->
            start_ads = preference.getValueString("countads")!!.toInt()
            adapterDashboard2.setupData(dashboard)
            MyadsNative()
            MyadsLoad()
        }

        binding.buttonSettings.setOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(), ActivitySettings::class.java))
        }

        binding.buttonSearch.setOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(), ActivitySearch::class.java))
        }

        // Refresh empties the list first so stale sections disappear while loading; the callback
        // refills it and stops the spinner, but does not reload ads or reread the tap count.
        binding.swipeRefresh.setOnRefreshListener {
            adapterDashboard2.clearData()
            getHome { dashboard ->
                adapterDashboard2.setupData(dashboard)
                binding.swipeRefresh.isRefreshing = false
            }
        }

    }

    /**
     * Observes the view model's home resource with the fragment as lifecycle owner and passes only
     * successful data to the callback, which can run each time the observed value changes. LOADING
     * shows the shared loading dialog; SUCCESS and ERROR dismiss it, and ERROR also stops the
     * refresh spinner because the callback never runs then.
     */
    private fun getHome(data: (ArrayList<ModelHome>) -> Unit) {
        getViewModel().getHome().observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    // The first section is not shown on the dashboard
                    if (it.data!!.size > 0) {
                        // The list is changed in place: sections [A, B, C] reach the callback as
                        // [B, C], and an empty list passes through unchanged.
                        it.data!!.removeAt(0)
                    }
                    data.invoke(it.data!!)
                    getLoading().dismiss()
                }
                Status.LOADING -> {
                    getLoading().show()
                }
                Status.ERROR -> {
                    getLoading().dismiss()
                    binding.swipeRefresh.isRefreshing = false
                }
                else -> {}
            }
        }
    }

    /**
     * Matches the section name against the Wallpaper enum constant names to pick a display string;
     * any other name yields an empty string.
     */
    private fun getTitle(modelHome: ModelHome): String {
        return when (modelHome.name) {
            Wallpaper.latest.name -> getString(R.string.tab_latest2)
            Wallpaper.downloaded.name -> getString(R.string.tab_most_download2)
            Wallpaper.popular.name -> getString(R.string.tab_popular2)
            Wallpaper.premium.name -> getString(R.string.tab_premium2)
            Wallpaper.free.name -> getString(R.string.tab_free2)
            Wallpaper.live.name -> getString(R.string.tab_live2)
            Wallpaper.random.name -> getString(R.string.tab_random2)
            else -> ""
        }
    }

    /**
     * Binds one row per dashboard section; as an inner class it reaches the fragment's getTitle,
     * MyadsInter and resources directly.
     */
    inner class AdapterDashboard2 : BaseRVAdapter<ModelHome, ItemDashboardBinding>() {
        override fun viewHolder(parent: ViewGroup): BaseViewHolder<ItemDashboardBinding> {
            return BaseViewHolder(
                ItemDashboardBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        /**
         * Each bind builds a fresh child adapter and layout manager for the row's horizontal list,
         * so a recycled row never keeps the previous section's wallpapers.
         */
        override fun convert(binding: ItemDashboardBinding, item: ModelHome, position: Int) {
            val prefs = SharedPreference(requireActivity())

            val adsNetwork = prefs.getValueString("ads_network")


            // A HOME_BANNER section shows no row title or view-all (a recycled row may hold another
            // section's); its wallpapers are shown as banners, each carrying the section's title.
            binding.title.visibility = if (item.name != Config.HOME_BANNER.name) View.VISIBLE else View.GONE
            binding.viewAll.visibility = binding.title.visibility
            if (item.name != Config.HOME_BANNER.name) {
                binding.title.text = getTitle(item)

                val adapterWallpaperHorizontal = AdapterWallpaperHorizontal(item.data)
                binding.recyclerViewChild.layoutManager = LinearLayoutManager(
                    requireContext(),
                    LinearLayoutManager.HORIZONTAL, false
                )
                binding.recyclerViewChild.adapter = adapterWallpaperHorizontal
                // item.data is given twice: the constructor copy is what the click handler indexes
                // into, and setupData hands the same list to the base adapter.
                adapterWallpaperHorizontal.setupData(item.data)

                binding.viewAll.setOnClickListener {
                    val data = Bundle()

                    val interval = prefs.getValueString("interval")!!.toInt()
                    val count = prefs.getValueString("countads")!!.toInt()


                    // The section name is the only extra sent to the list screen, under the key
                    // "DATA".
                    data.putString("DATA", item.name)
                    requireActivity().startActivity(
                        Intent(
                            requireActivity(),
                            ActivityWallpaperList2::class.java
                        ).setFlags(0).putExtras(data)
                    )

                    // Counts this tap toward the next interstitial, the same counter that
                    // wallpaper taps advance.
                    MyadsInter()

                }


            } else {
                // The banner adapter takes the section title at construction and the section's
                // wallpapers through setupData.
                adapterFeatured = AdapterBanner(getTitle(item))
                binding.recyclerViewChild.layoutManager = LinearLayoutManager(
                    requireContext(),
                    LinearLayoutManager.HORIZONTAL, false
                )
                binding.recyclerViewChild.adapter = adapterFeatured
                adapterFeatured!!.setupData(item.data)
            }
        }

        /**
         * Shows one section's wallpapers as horizontal cards; arrayList is the section's list,
         * used on tap to raise a view count and to build the list sent to the detail screen.
         */
        inner class AdapterWallpaperHorizontal(val arrayList: ArrayList<ModelLatest.Data>) :
            BaseRVAdapter<ModelLatest.Data, ItemWallpaperHorizontalBinding>() {
            override fun viewHolder(parent: ViewGroup): BaseViewHolder<ItemWallpaperHorizontalBinding> {
                return BaseViewHolder(
                    ItemWallpaperHorizontalBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }

            override fun convert(
                binding: ItemWallpaperHorizontalBinding,
                item: ModelLatest.Data,
                position: Int
            ) {
                val prefs = SharedPreference(requireContext())

                val adsNetwork = prefs.getValueString("ads_network")


                val interval = prefs.getValueString("interval")!!.toInt()


                val context = binding.root.context

                // Rewrites the download-link form of the image address into the thumbnail form
                // with size 200, keeping the rest of the query, so the strip loads a small
                // preview; addresses without that prefix load unchanged.
                val image_new = item.image.replace(
                    "https://docs.google.com/uc?export=download&",
                    "https://drive.google.com/thumbnail?authuser=0&sz=200&"
                )

                binding.wallpaperImage.let {
                    // Loads a bitmap and caches both source and transformed results on disk; both
                    // listener callbacks return false, so Glide still does its own placeholder,
                    // failure and result handling.
                    Glide.with(it).asBitmap().load(image_new)
                        .placeholder(R.drawable.placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .listener(object : RequestListener<Bitmap> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Bitmap>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                return false
                            }

                            override fun onResourceReady(
                                resource: Bitmap?,
                                model: Any?,
                                target: Target<Bitmap>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // The progress bar is hidden only on success; a failed load leaves
                                // it visible.
                                binding.progressBar.visibility = View.GONE
                                return false
                            }
                        })
                        .into(binding.wallpaperImage)
                }

                binding.wallpaperView.text = item.view.toString()
                // Any non-zero premium value shows the premium badge.
                binding.wallpaperPremium.visibility =
                    if (item.premium == 0) View.GONE else View.VISIBLE
                // The type badge appears for every type except "IMAGE"; "VIDEO" gets the live
                // label and any other type gets the GIF label, including types that are not GIF.
                binding.cardType.visibility =
                    if (item.type != "IMAGE") View.VISIBLE else View.GONE
                if (item.type == "VIDEO") {
                    binding.wallpaperType.text = "Live Wallpaper"
                } else {
                    binding.wallpaperType.text = "GIF Wallpaper"
                }

                binding.root.setOnClickListener {
                    // The view count is raised in the local list and the card rebound, so the new
                    // number shows at once.
                    arrayList[position].view += 1

                    notifyItemChanged(position)

                    // subList is only a view over the section list and the Bundle needs an
                    // ArrayList, so the tail from the tapped card onward is copied: tapping index
                    // 2 of 5 sends items 2, 3 and 4 along with position 2.
                    val arrayList = ArrayList<ModelLatest.Data>(
                        arrayList.subList(
                            position, arrayList.size
                        )
                    )
                    val data = Bundle()
                    data.putParcelableArrayList("item", arrayList)
                    data.putInt("position", position)
                    context.startActivity(
                        Intent(
                            context,
                            ActivityDetail::class.java
                        ).setFlags(0).putExtras(data)
                    )

                    MyadsInter()

                }
            }
        }
    }


    /**
     * Requests the first interstitial for the active network; an unknown or missing "ads_network"
     * loads nothing.
     */
    fun MyadsLoad() {


        val prefs = SharedPreference(requireContext())
        val adsNetwork = prefs.getValueString("ads_network")


        if (adsNetwork == "goads") {
            loadInterstitialAd()
        } else if (adsNetwork == "unity") {
            fabidInterstitialAd()
        } else if (adsNetwork == "applovin") {
            createInterstitialAdAppLovin()
        }

    }

    /**
     * Tries an interstitial on every (interval + 1)th tap: with interval 3, taps one to three
     * raise start_ads from 0 to 3, and the fourth tap finds it equal to 3. That tap resets the
     * counter and, when an ad is ready, saves 0, shows the ad and requests the next one.
     * "interval" must parse as an integer, or this throws.
     */
    fun MyadsInter() {
        val prefs = SharedPreference(requireContext())
        val adsNetwork = prefs.getValueString("ads_network")
        val interval = prefs.getValueString("interval")!!.toInt()
        val unity_id = prefs.getValueString("unity_id")

        if (adsNetwork == "goads") {
            if (start_ads == interval) {
                if (interstitialAd != null) {
                    start_ads = 0
                    prefs.save("countads", "$start_ads")

                    // show needs the activity; the load right after it only requests the next ad,
                    // which MyadsInter can use once its load callback has fired.
                    interstitialAd!!.show(requireActivity())

                    loadInterstitialAd()
                } else {
                    // With no ad ready, memory restarts at 0 but the preference is set to
                    // interval, so the next dashboard load starts at the threshold and its first
                    // tap tries again.
                    start_ads = 0
                    prefs.save("countads", "$interval")
                    loadInterstitialAd()
                }

            } else {
                start_ads++
                prefs.save("countads", "$start_ads")

            }
        } else if (adsNetwork == "applovin") {
            // Counts the same way as the "goads" branch, but readiness comes from the MAX ad's
            // isReady and a new MAX interstitial is created after every attempt.
            if (start_ads == interval) {

                // interstitialAdAppLovin is lateinit. createInterstitialAdAppLovin must have run
                // before this line, or the access throws UninitializedPropertyAccessException.
                if (interstitialAdAppLovin.isReady) {
                    start_ads = 0
                    prefs.save("countads", "$start_ads")
                    interstitialAdAppLovin.showAd()
                    createInterstitialAdAppLovin()
                } else {
                    start_ads = 0
                    prefs.save("countads", "$interval")
                    createInterstitialAdAppLovin()
                }

            } else {
                start_ads++
                prefs.save("countads", "$start_ads")

            }
        } else if (adsNetwork == "unity") {
            // Counts the same way as the "goads" branch; the ad is the Google interstitial loaded
            // with the Facebook extras bundle, and reloading goes through fabidInterstitialAd.
            if (start_ads == interval) {
                if (interstitialAd != null) {
                    start_ads = 0
                    prefs.save("countads", "$start_ads")

                    interstitialAd!!.show(requireActivity())

                    fabidInterstitialAd()
                } else {
                    start_ads = 0
                    prefs.save("countads", "$interval")
                    fabidInterstitialAd()
                }

            } else {
                start_ads++
                prefs.save("countads", "$start_ads")

            }
        }

    }

    /**
     * Initializes the active network's SDK and loads its native ad and first interstitial; an
     * unknown network does nothing.
     */
    fun MyadsNative() {


        val prefs = SharedPreference(requireContext())
        val adsNetwork = prefs.getValueString("ads_network")
        val lovNative = prefs.getValueString("lov_native")
        val lovSmall = prefs.getValueString("lov_native_small")
        val unity_id = prefs.getValueString("unity_id")


        if (adsNetwork == "goads") {
            // For "goads" the template is made visible before any ad arrives; Native hides it
            // again if loading fails.
            MobileAds.initialize(requireActivity())

            val templateView: TemplateView = binding.nativeAdsTemplate
            templateView.visibility = View.VISIBLE

            MobileAds.initialize(context)
            val adReg: AdRequest = AdRequest.Builder().build()

            loadInterstitialAd()
            Native(adReg)

        } else if (adsNetwork == "applovin") {

            MobileAds.initialize(context)
            val adReg: AdRequest = AdRequest.Builder().build()


            // Ads are requested only inside the initialization callback, after the SDK is set up
            // for MAX mediation; the interstitial created there replaces whichever instance is
            // held at that moment.
            AppLovinSdk.getInstance(requireActivity()).mediationProvider = "max"
            AppLovinSdk.initializeSdk(requireActivity()) { configuration: AppLovinSdkConfiguration? ->
                // AppLovin SDK is initialized, start loading ads
                if (lovNative == "") {
                    createNativeAdMax()
                } else {
                    createNativeAdMax()
                }


                createInterstitialAdAppLovin()
            }

        } else if (adsNetwork == "unity") {

            // The init callback only logs each mediation adapter's name, description and latency;
            // the native and interstitial loads below start without waiting for it.
            MobileAds.initialize(requireActivity()) { initializationStatus ->
                val statusMap = initializationStatus.adapterStatusMap
                for (adapterClass in statusMap.keys) {
                    val status = statusMap[adapterClass]
                    val log = String.format(
                        "Adapter Name : %s, Description : %s, Latency : %d",
                        adapterClass, status!!.description, status.latency
                    )
                    Log.d("MyApp", log)
                }
            }

            fabidNative()
            fabidInterstitialAd()

        }

    }


    /**
     * Loads one Google native ad for the "ad_native" unit into the template with default styles; a
     * failure hides the template. It serves "goads" directly and is the MAX native fallback.
     */
    fun Native(adReg: AdRequest) {
        val templateView: TemplateView = binding.nativeAdsTemplate
        val prefs = SharedPreference(requireContext())

        val google_native_id = prefs.getValueString("ad_native")
        val adLoader = AdLoader.Builder(context, google_native_id).forNativeAd { ad: NativeAd ->
            val styles = NativeTemplateStyle.Builder().build()
            templateView.setStyles(styles)
            templateView.visibility = View.VISIBLE
            templateView.setNativeAd(ad)
        }.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                templateView.visibility = View.GONE
            }
        }).withNativeAdOptions(
            NativeAdOptions.Builder().build()
        ).build()

        adLoader.loadAd(adReg)

    }

    /**
     * Starts an asynchronous Google interstitial load for the "ad_inter" unit; the field is
     * replaced on success and cleared on failure, so MyadsInter sees null until a load completes.
     */
    private fun loadInterstitialAd() {

        var adReg: AdRequest = AdRequest.Builder().build()
        val prefs = SharedPreference(requireContext())
        val google_inter_id = prefs.getValueString("ad_inter")

        InterstitialAd.load(context,
            google_inter_id,
            adReg,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(ContentValues.TAG, adError.message)
                    interstitialAd = null
                }

                override fun onAdLoaded(minterstitialAd: InterstitialAd) {
                    Log.d(ContentValues.TAG, "Ad was loaded.")
                    interstitialAd = minterstitialAd
                }
            })
        interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                Log.d(ContentValues.TAG, "Ad was dismissed.")
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.d(ContentValues.TAG, "Ad failed to show.")
            }

            // Clearing the field once the ad shows stops the same ad from being offered again.
            override fun onAdShowedFullScreenContent() {
                Log.d(ContentValues.TAG, "Ad showed fullscreen content.")
                interstitialAd = null
            }
        }
    }

    /**
     * Each call makes a new MaxInterstitialAd for the "lov_inter" unit and starts its load;
     * MyadsInter checks isReady on whichever instance was created last.
     */
    fun createInterstitialAdAppLovin() {
        val prefs = SharedPreference(requireActivity())
        val lovInter = prefs.getValueString("lov_inter")

        interstitialAdAppLovin = MaxInterstitialAd(lovInter, requireActivity())
        interstitialAdAppLovin.loadAd()
    }

    /**
     * Loads a MAX native ad for the "lov_native" unit into adsTemplate; each success destroys the
     * previously kept ad and swaps the container's content for the new view.
     */
    fun createNativeAdMax() {
        val prefs = SharedPreference(requireActivity())
        val lovNative = prefs.getValueString("lov_native")

        val nativeAdContainer = binding.adsTemplate

        nativeAdLoaderMax = MaxNativeAdLoader(lovNative, requireActivity())
        nativeAdLoaderMax!!.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
                // Clean up any pre-existing native ad to prevent memory leaks.
                if (nativeAdMax != null) {
                    nativeAdLoaderMax!!.destroy(nativeAdMax)
                }

                // Save ad for cleanup.
                nativeAdMax = ad


                // Clearing first keeps the container to a single ad view.
                nativeAdContainer.removeAllViews()
                // Add ad view to view.
                nativeAdContainer.addView(nativeAdView)


            }

            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                // A failure falls back once to a Google native ad, as the detail screen does.
                Native(AdRequest.Builder().build())
            }

            override fun onNativeAdClicked(ad: MaxAd) {
                // Optional click callback
            }
        })

        nativeAdLoaderMax!!.loadAd()

    }


    /**
     * Adds a 300 by 250 dp MREC for the "lov_native_small" unit, converted to pixels for the
     * device density, to adsTemplate and starts loading it; views already in the container stay in
     * place.
     */
    fun createMrecAd() {
        val prefs = SharedPreference(requireActivity())
        val lovSmall = prefs.getValueString("lov_native_small")

        val nativeAdContainer = binding.adsTemplate

        adView = MaxAdView(lovSmall, MaxAdFormat.MREC, requireContext())

        val widthPx: Int = AppLovinSdkUtils.dpToPx(requireContext(), 300)
        val heightPx: Int = AppLovinSdkUtils.dpToPx(requireContext(), 250)
        adView!!.layoutParams = FrameLayout.LayoutParams(widthPx, heightPx)
        nativeAdContainer.addView(adView)

        adView!!.loadAd()

    }

    /**
     * Same as Native, but the request carries the Facebook adapter's extras bundle and a load
     * failure changes nothing, leaving the template's visibility as it was.
     */
    fun fabidNative() {

        val extras = FacebookExtras()
            .build()
        val adReg: AdRequest = AdRequest.Builder()
            .addNetworkExtrasBundle(FacebookAdapter::class.java, extras)
            .build()

        val templateView: TemplateView = binding.nativeAdsTemplate
        val prefs = SharedPreference(requireContext())

        val google_native_id = prefs.getValueString("ad_native")



        val adLoader = AdLoader.Builder(context, google_native_id).forNativeAd { ad: NativeAd ->
            val styles = NativeTemplateStyle.Builder().build()
            templateView.setStyles(styles)
            templateView.visibility = View.VISIBLE
            templateView.setNativeAd(ad)
        }.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            }
        }).withNativeAdOptions(
            NativeAdOptions.Builder().build()
        ).build()

        adLoader.loadAd(adReg)

    }


    /**
     * Same as loadInterstitialAd, but with the Facebook extras bundle and the activity as context;
     * it writes the same interstitialAd field, so both Google-based networks share it.
     */
    private fun fabidInterstitialAd() {

        val prefs = SharedPreference(requireContext())

        val google_inter_id = prefs.getValueString("ad_inter")
        val extras = FacebookExtras()
            .build()
        val adReg: AdRequest = AdRequest.Builder()
            .addNetworkExtrasBundle(FacebookAdapter::class.java, extras)
            .build()

        InterstitialAd.load(requireActivity(),
            google_inter_id,
            adReg,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(ContentValues.TAG, adError.message)
                    interstitialAd = null
                }

                override fun onAdLoaded(minterstitialAd: InterstitialAd) {
                    Log.d(ContentValues.TAG, "Ad was loaded.")
                    interstitialAd = minterstitialAd
                }
            })
        interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                Log.d(ContentValues.TAG, "Ad was dismissed.")
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.d(ContentValues.TAG, "Ad failed to show.")
            }

            override fun onAdShowedFullScreenContent() {
                Log.d(ContentValues.TAG, "Ad showed fullscreen content.")
                interstitialAd = null
            }
        }
    }
}
