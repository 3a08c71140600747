/*
 * Shows a swipeable detail pager of the wallpapers passed in the launching intent, and runs ads
 * around it. onCreate reads the ad network and the stored page count from SharedPreference. It
 * then starts the native or banner ad and the first interstitial load through MyadsNative, and
 * builds the pager. Each non-native page selection records a view through the view model, advances
 * a counter in MyadsInter that offers an interstitial when it reaches the stored interval, and
 * reloads the blurred background. The ad network string picks one of three paths (goads, applovin,
 * unity), and the goads and unity paths share interstitialAd.
 */
package com.briratra.cleanwallpaperapp.activity

import android.content.ContentValues
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinSdk
import com.briratra.cleanwallpaperapp.R
import com.briratra.cleanwallpaperapp.adapter.AdapterDetailNative
import com.briratra.cleanwallpaperapp.base.BaseActivity
import com.briratra.cleanwallpaperapp.databinding.ActivityDetailBinding
import com.briratra.cleanwallpaperapp.model.ModelLatest
import com.briratra.cleanwallpaperapp.userpref.SharedPreference
import com.briratra.cleanwallpaperapp.widget.SliderTransformer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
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
import com.pixplicity.easyprefs.library.Prefs
import jp.wasabeef.glide.transformations.BlurTransformation

class ActivityDetail : BaseActivity<ActivityDetailBinding>() {

    /**
     * Pages counted since the last interstitial. It is seeded from the stored "countads" value and
     * compared with "interval" in MyadsInter.
     */
    private var startAds: Int = 0

    private lateinit var adapterDetail: AdapterDetailNative

    private var interstitialAd: InterstitialAd? = null
    /**
     * Assigned only by createInterstitialAdAppLovin, which on the applovin path runs inside the
     * AppLovin SDK init callback. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interstitialAdAppLovin: MaxInterstitialAd
    /**
     * The last loaded MAX native ad, kept so that the next successful load can destroy it before
     * its view is replaced.
     */
    private var nativeAdMax: MaxAd? = null
    private var nativeAdLoaderMax: MaxNativeAdLoader? = null
    /**
     * Banner used on the applovin path when the stored MAX native unit id is an empty string.
     */
    private var adView: MaxAdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clearing the translucent status flag and drawing system bar backgrounds lets
        // statusBarColor take effect, so the pager shows beneath a transparent status bar.
        window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // Lay the content out behind a transparent status bar
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            statusBarColor = Color.TRANSPARENT
        }
        val sharedPreference = SharedPreference(this)
        val ads_network: String? = sharedPreference.getValueString("ads_network")
        val intervalStr: String? = sharedPreference.getValueString("countads")
        // countads must hold an integer string. A missing key fails the !! and a non-numeric value
        // makes parseInt throw, both before any view is set up.
        startAds = Integer.parseInt(intervalStr!!)


        // Ads start before the pager exists, so interstitial loads are already underway when the
        // first page is selected.
        MyadsNative()

        //Init Adapter
        adapterDetail = AdapterDetailNative(viewModel)

        //Setup Viewpager
        setupViewPager()

        binding.run {
            buttonBack.setOnClickListener { finish() }
        }
    }

    private fun setupViewPager() {
        val sharedPreference = SharedPreference(this)
        @Suppress("UNUSED_VARIABLE")
        val ads_network: String? = sharedPreference.getValueString("ads_network")
        val intervalStr: String? = sharedPreference.getValueString("interval")
        @Suppress("UNUSED_VARIABLE")
        val interval = Integer.parseInt(intervalStr!!)
        // The intent must carry the item list under "item", or the !! throws. Pager positions are
        // used directly as indexes into itemList below.
        val itemList = intent.getParcelableArrayListExtra<ModelLatest.Data>("item")!!
        binding.run {
            viewPager.adapter = adapterDetail
            viewPager.clipToPadding = false
            viewPager.clipChildren = false
            // Keeping three pages off screen with clipping turned off lets neighbouring pages show
            // at the edges. The same limit is passed to SliderTransformer.
            viewPager.offscreenPageLimit = 3
            viewPager.setPageTransformer(SliderTransformer(viewPager.offscreenPageLimit))
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Native pages count no view, trigger no interstitial and leave the background
                    // unchanged.
                    if (adapterDetail.getItemViewType(position) != AdapterDetailNative.VIEW_NATIVE) {
                        // Any exception from recording the view or counting the interstitial is
                        // swallowed so paging continues. This includes reading the AppLovin
                        // interstitial before the SDK init callback has created it.
                        try {
                            addView(itemList[position].id)
                            MyadsInter()
                        } catch (_: Exception) {
                        }
                        // The background is reloaded only when blurred_background is false, which
                        // is the default. When it is true, the overlay is hidden and the current
                        // background stays.
                        if (!Prefs.getBoolean("blurred_background", false)) {
                            loadBackground(itemList[position].image)
                        } else {
                            binding.overlay.visibility = View.GONE
                        }
                    }
                }
            })
        }
        adapterDetail.setupData(itemList)
    }

    private fun addView(id: String) {
        try {
            // The request body holds a single "id" key with the wallpaper id, and any failure from
            // the view model call is ignored.
            val body = hashMapOf<String?, String?>()
            body["id"] = id
            viewModel.addView(body)
        } catch (_: Exception) {
        }
    }

    private fun loadBackground(url: String) {
        // Loads a 10% thumbnail first and then the full bitmap, each blurred with radius 40, into
        // backgroundImage. Google Drive download URLs are rewritten to the Drive thumbnail
        // endpoint at size 200, so only a small image is fetched, and other URLs pass through
        // unchanged.
        Glide.with(this)
            .asBitmap()
            .thumbnail(0.1f)
            .load(
                url.replace(
                    "https://docs.google.com/uc?export=download&",
                    "https://drive.google.com/thumbnail?authuser=0&sz=200&"
                )
            )
            .apply(
                RequestOptions.bitmapTransform(
                    BlurTransformation(
                        40
                    )
                )
            )
            .into(binding.backgroundImage)
    }

    // Ads Inter
    fun MyadsInter() {
        val sharedPreference = SharedPreference(this)
        val ads_network: String? = sharedPreference.getValueString("ads_network")
        val intervalStr: String? = sharedPreference.getValueString("interval")
        // Example with interval 3 and a counter starting at 0: three page selections raise it to
        // 1, 2 and 3, and the fourth finds it equal and tries to show. So an interstitial is
        // offered on every fourth counted page.
        val interval: Int = Integer.parseInt(intervalStr!!)
        // A network value other than the three handled here, or null, leaves the counter
        // untouched.
        if (ads_network == "goads") {
            // The check is for equality only, so a stored count already above interval never
            // matches and keeps rising.
            if (startAds == interval) {
                if (interstitialAd != null) {
                    // After showing, both the counter and the stored countads return to 0 and a
                    // fresh ad starts loading, because a shown interstitial is not reused.
                    startAds = 0
                    sharedPreference.save("countads", "" + startAds)
                    interstitialAd!!.show(this@ActivityDetail)
                    loadInterstitialAd()
                } else {
                    // With no ad loaded, the in-memory counter resets to 0 but countads is stored
                    // as interval. A new ActivityDetail therefore starts at the threshold and
                    // tries again on its first counted page.
                    startAds = 0
                    sharedPreference.save("countads", "" + interval)
                    loadInterstitialAd()
                }
            } else {
                startAds++
                sharedPreference.save("countads", "" + startAds)
            }
        } else if (ads_network == "applovin") {
            if (startAds == interval) {
                // isReady reports whether the MAX interstitial has finished loading. A new one is
                // created after every show or miss.
                if (interstitialAdAppLovin.isReady()) {
                    startAds = 0
                    sharedPreference.save("countads", "" + startAds)
                    interstitialAdAppLovin.showAd()
                    createInterstitialAdAppLovin()
                } else {
                    startAds = 0
                    sharedPreference.save("countads", "" + interval)
                    createInterstitialAdAppLovin()
                }
            } else {
                startAds++
                sharedPreference.save("countads", "" + startAds)
            }
        } else if (ads_network == "unity") {
            // Same counting as the goads path, but the reload goes through fabidInterstitialAd so
            // the request carries Facebook mediation extras.
            if (startAds == interval) {
                if (interstitialAd != null) {
                    startAds = 0
                    sharedPreference.save("countads", "" + startAds)
                    interstitialAd!!.show(this@ActivityDetail)
                    fabidInterstitialAd()
                } else {
                    startAds = 0
                    sharedPreference.save("countads", "" + interval)
                    fabidInterstitialAd()
                }
            } else {
                startAds++
                sharedPreference.save("countads", "" + startAds)
            }
        }
    }


    /**
     * Loads an AdMob interstitial for the stored ad_inter unit. The load callback stores the ad in
     * interstitialAd on success and clears it on failure, and MyadsInter checks it before showing.
     */
    private fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        val sharedPreference = SharedPreference(this)
        var ad_inter: String? = sharedPreference.getValueString("ad_inter")
        InterstitialAd.load(
            this,
            ad_inter,
            adRequest,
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
        interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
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
        })
    }


    // Ads Native
    fun MyadsNative() {
        val sharedPreference = SharedPreference(this)
        val ads_network: String? = sharedPreference.getValueString("ads_network")
        // Only the MAX small native unit id is read here, to choose between native and banner once
        // AppLovin has started.
        val lov_native_banner: String? = sharedPreference.getValueString("lov_native_small")
        if (ads_network == "goads") {
            binding.nativeAdsTemplate.visibility = View.VISIBLE
            // The goads path shows the AdMob native template and preloads an AdMob interstitial.
            MobileAds.initialize(this)
            val adRequest = AdRequest.Builder().build()
            Native(adRequest)
            loadInterstitialAd()
        } else if (ads_network == "applovin") {
            // The applovin path also initializes AdMob and starts an AdMob interstitial load
            // alongside the MAX ads.
            MobileAds.initialize(this)
            val adRequest = AdRequest.Builder().build()
            loadInterstitialAd()
            AppLovinSdk.getInstance(this).setMediationProvider("max")
            // MAX loaders are created only inside this init callback, after the mediation provider
            // is set.
            AppLovinSdk.initializeSdk(this) { configuration ->
                // AppLovin SDK is initialized, start loading ads
                createInterstitialAdAppLovin()
                // A missing key (null) is not equal to the empty string, so it takes the native
                // path.
                if (lov_native_banner == "") { // no native unit id set, show a banner instead
                    createBannerAd()
                } else {
                    createNativeAdMax()
                }
            }

        } else if (ads_network == "unity") {
            // Logs each mediation adapter's name, description and latency once AdMob
            // initialization completes. The native and interstitial loads below start without
            // waiting for it.
            MobileAds.initialize(
                this
            ) { initializationStatus ->
                val statusMap =
                    initializationStatus.adapterStatusMap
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
            fabidInterstitialAd()
        }
    }

    /**
     * Loads one AdMob native ad for ad_native_banner into nativeAdsTemplate with default styles.
     * The template is shown up front and hidden again if loading fails. It also serves as the
     * fallback when a MAX native load fails.
     */
    fun Native(adReg: AdRequest) {
        binding.nativeAdsTemplate.visibility = View.VISIBLE
        val sharedPreference = SharedPreference(this)
        val ad_native_banner: String? = sharedPreference.getValueString("ad_native_banner")
        val adLoader: AdLoader = AdLoader.Builder(this, ad_native_banner)
            .forNativeAd { ad: NativeAd? ->
                val styles: NativeTemplateStyle = NativeTemplateStyle.Builder().build()
                val template: TemplateView = binding.nativeAdsTemplate
                template.setStyles(styles)
                template.visibility = View.VISIBLE
                template.setNativeAd(ad)
            }.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    binding.nativeAdsTemplate.visibility = View.GONE
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
        adLoader.loadAd(adReg)
    }

    /**
     * Each call replaces interstitialAdAppLovin with a new MAX interstitial for lov_inter and
     * starts loading it, and the previous instance is not kept.
     */
    fun createInterstitialAdAppLovin() {
        val sharedPreference = SharedPreference(this)
        val lovInter: String? = sharedPreference.getValueString("lov_inter")
        interstitialAdAppLovin = MaxInterstitialAd(lovInter, this)
        interstitialAdAppLovin.loadAd()
    }

    /**
     * Loads a MAX native ad into adsTemplate. On failure it falls back to the AdMob native
     * template through Native.
     */
    fun createNativeAdMax() {
        val sharedPreference = SharedPreference(this)
        val nativeBanner: String? = sharedPreference.getValueString("lov_native_small")
        val nativeAdContainer = binding.adsTemplate
        nativeAdLoaderMax = MaxNativeAdLoader(nativeBanner, this)
        nativeAdLoaderMax!!.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(nativeAdViewMax: MaxNativeAdView?, ad: MaxAd) {
                // Cleanup any pre-existing native ad to prevent memory leaks.
                if (nativeAdMax != null) {
                    nativeAdLoaderMax!!.destroy(nativeAdMax)
                }

                // Save ad for cleanup.
                nativeAdMax = ad

                // Add ad view to view.
                nativeAdContainer.removeAllViews()
                // Clearing the container first keeps a single ad view in it across reloads.
                nativeAdContainer.addView(nativeAdViewMax)
            }

            override fun onNativeAdLoadFailed(s: String, maxError: MaxError) {
                val adReg: AdRequest = AdRequest.Builder().build()
                Native(adReg)
            }

            override fun onNativeAdClicked(ad: MaxAd) {}
        })
        nativeAdLoaderMax!!.loadAd()
    }

    fun createBannerAd() {
        // The banner goes into the same adsTemplate container used for MAX native ads, at full
        // width and banner_height pixels high.
        val mainLayout: LinearLayout = findViewById(R.id.adsTemplate)
        val sharedPreference = SharedPreference(this)
        val lov_banner: String? = sharedPreference.getValueString("lov_banner")
        adView = MaxAdView(lov_banner, this)

        val width = ViewGroup.LayoutParams.MATCH_PARENT
        val heightPx = resources.getDimensionPixelSize(R.dimen.banner_height)
        adView!!.layoutParams = FrameLayout.LayoutParams(width, heightPx)
        mainLayout.addView(adView)

        // Load the ad
        adView!!.loadAd()
    }


    // FanBid Ads
    fun fabidNative() {
        // Unlike Native, this request carries Facebook mediation extras, and a failed load leaves
        // the template visible.
        val extras = FacebookExtras()
            .build()
        val request = AdRequest.Builder()
            .addNetworkExtrasBundle(FacebookAdapter::class.java, extras)
            .build()
        val template = findViewById<TemplateView>(R.id.nativeAdsTemplate)
        template.visibility = View.VISIBLE
        val sharedPreference = SharedPreference(this)
        val ad_native: String? = sharedPreference.getValueString("ad_native_banner")
        val builder = AdLoader.Builder(this, ad_native)
        builder.forNativeAd { ad: NativeAd? ->
            val styles: NativeTemplateStyle = NativeTemplateStyle.Builder().build()
            template.setStyles(styles)
            template.visibility = View.VISIBLE
            template.setNativeAd(ad)
        }


        // Use the "withAdListener" method to register a listener for ad failures
        val adLoader: AdLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {}
        })
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
        adLoader.loadAd(request)
    }

    /**
     * Same as loadInterstitialAd except that the request carries Facebook mediation extras. It
     * writes to the same interstitialAd field that MyadsInter reads.
     */
    private fun fabidInterstitialAd() {
        val sharedPreference = SharedPreference(this)
        val ad_inter: String? = sharedPreference.getValueString("ad_inter")
        val extras = FacebookExtras()
            .build()
        val request = AdRequest.Builder()
            .addNetworkExtrasBundle(FacebookAdapter::class.java, extras)
            .build()
        InterstitialAd.load(
            this, ad_inter, request,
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
        interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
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
        })
    }
}
