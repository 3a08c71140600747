/*
 * Binds wallpaper items into list rows and opens a detail screen when a row is tapped. Each bind
 * loads a thumbnail with Glide and sets the view count, premium badge and type label. Each tap
 * also advances a click counter kept in SharedPreference and, depending on the stored
 * "ads_network" value, shows an interstitial from Google Mobile Ads or AppLovin MAX once the
 * counter reaches the stored interval. The ad fields are filled asynchronously by the load
 * helpers, so a tap only shows an ad that finished loading after an earlier tap.
 */
package com.briratra.cleanwallpaperapp.adapter

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.briratra.cleanwallpaperapp.R
import com.briratra.cleanwallpaperapp.activity.ActivityDetail
import com.briratra.cleanwallpaperapp.base.BaseRVAdapter
import com.briratra.cleanwallpaperapp.base.BaseViewHolder
import com.briratra.cleanwallpaperapp.databinding.ItemWallpaperBinding
import com.briratra.cleanwallpaperapp.model.ModelLatest
import com.briratra.cleanwallpaperapp.userpref.SharedPreference
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.ads.mediation.facebook.FacebookAdapter
import com.google.ads.mediation.facebook.FacebookExtras
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class AdapterLatest : BaseRVAdapter<ModelLatest.Data, ItemWallpaperBinding>() {
    /**
     * Set by the load callbacks when an ad arrives, and cleared when loading fails or the ad is
     * shown; the click handler treats null as "no ad ready".
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Stays uninitialized until the first createInterstitialAdAppLovin call, so the click handler
     * checks isInitialized before reading it.
     */
    private lateinit var interstitialAdAppLovin: MaxInterstitialAd
    /**
     * Click counter; convert overwrites it from the "countads" preference on every bind, so the
     * saved value is the one that persists.
     */
    private var start_ads = 0
    override fun viewHolder(parent: ViewGroup): BaseViewHolder<ItemWallpaperBinding> {
        val binding =
            ItemWallpaperBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BaseViewHolder(binding)
    }

    override fun convert(binding: ItemWallpaperBinding, item: ModelLatest.Data, position: Int) {
        val ctx = binding.root.context
        val sharedPref = SharedPreference(ctx)
        val adsNetwork = sharedPref.getValueString("ads_network")
        // Both "countads" and "interval" must hold integer strings: a missing key fails the !! and
        // a non-numeric value makes toInt throw.
        start_ads = sharedPref.getValueString("countads")!!.toInt()
        val interval = sharedPref.getValueString("interval")!!.toInt()

        // Swaps the download prefix for a thumbnail prefix with size 400, so rows load a smaller
        // image; URLs without that prefix pass through unchanged.
        val urlNew: String = item.image.replace(
            "https://docs.google.com/uc?export=download&",
            "https://drive.google.com/thumbnail?authuser=0&sz=400&"
        )
        Glide.with(binding.wallpaperImage)
            .asBitmap()
            .load(urlNew)
            .placeholder(R.drawable.placeholder)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide handle the failure itself; the progress bar stays
                    // visible because only a successful load hides it.
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    binding.progressBar.visibility = View.GONE
                    // Returning false lets Glide still set the bitmap into wallpaperImage after
                    // the progress bar is hidden.
                    return false
                }

            })
            .into(binding.wallpaperImage)
        binding.wallpaperView.text = item.view.toString()
        // Any nonzero premium value shows the badge, not just 1.
        binding.wallpaperPremium.isVisible = item.premium != 0
        // The type card is hidden only for "IMAGE"; every other type shows it, and any type other
        // than "VIDEO" gets the GIF label.
        binding.cardType.isVisible = item.type != "IMAGE"
        if (item.type == "VIDEO") {
            binding.wallpaperType.text = ctx.getString(R.string.type_video)
        } else {
            binding.wallpaperType.text = ctx.getString(R.string.type_gif)
        }

        binding.root.setOnClickListener {
            // Increments the tapped item's view count in the backing list, and notifyItemChanged
            // rebinds the row so the new count shows.
            data[position].view = data[position].view + 1
            notifyItemChanged(position)
            // Copies the items from the tapped one to the end; for position 2 in a list of 5, the
            // detail screen receives items 2, 3 and 4. ModelLatest.Data must be Parcelable for
            // putParcelableArrayList.
            val listFromTapped: MutableList<ModelLatest.Data> =
                data.subList(position, data.size).toMutableList()
            // Both branches build the same intent, so premium and free items open ActivityDetail
            // the same way.
            if (item.premium == 0) {
                val intent = Intent(ctx, ActivityDetail::class.java).apply {
                    // Setting flags to 0 starts the detail screen with no launch flags.
                    flags = 0
                    val bundle = Bundle()
                    bundle.putParcelableArrayList("item", listFromTapped as ArrayList)
                    bundle.putInt("position", position)
                    putExtras(bundle)
                }
                ctx.startActivity(intent)
            } else {
                val intent = Intent(ctx, ActivityDetail::class.java).apply {
                    flags = 0
                    val bundle = Bundle()
                    bundle.putParcelableArrayList("item", listFromTapped as ArrayList)
                    bundle.putInt("position", position)
                    putExtras(bundle)

                }
                ctx.startActivity(intent)
            }

            // An interstitial is shown once the click counter reaches the configured interval
            if (adsNetwork == "goads") {
                // With interval 3 and a counter of 0, taps one to three raise the counter to 3,
                // and the fourth tap shows the ad if one is loaded, then resets the counter to 0.
                if (start_ads == interval) {
                    if (interstitialAd != null) {
                        start_ads = 0
                        sharedPref.save("countads", "$start_ads")
                        // The cast requires the row's context to be an Activity, and a new ad is
                        // requested right after showing, because a shown interstitial is consumed.
                        interstitialAd?.show(ctx as Activity)
                        loadInterstitialAd()
                    } else {
                        start_ads = 0
                        // No ad is loaded, so the saved counter stays at interval, and the value
                        // reread on the next bind still meets the threshold.
                        sharedPref.save("countads", "$interval")
                        loadInterstitialAd()
                    }
                } else {
                    start_ads++
                    sharedPref.save("countads", "$start_ads")
                    loadInterstitialAd()
                }
            } else if (adsNetwork == "applovin") {
                // The mediation provider is set and the SDK initialized on every tap; the init
                // callback creates another interstitial once the SDK is ready.
                val sdk = AppLovinSdk.getInstance(ctx)
                sdk.mediationProvider = "max"
                AppLovinSdk.initializeSdk(ctx) { configuration: AppLovinSdkConfiguration? ->
                    createInterstitialAdAppLovin()
                }

                if (start_ads == interval) {
                    // isReady is true only after the last loadAd finished, so a tap right after
                    // creation falls through to the reload branch.
                    if (::interstitialAdAppLovin.isInitialized && interstitialAdAppLovin.isReady) {
                        start_ads = 0
                        sharedPref.save("countads", "$start_ads")
                        interstitialAdAppLovin.showAd()
                        createInterstitialAdAppLovin()
                    } else {
                        start_ads = 0
                        sharedPref.save("countads", "$interval")
                        createInterstitialAdAppLovin()
                    }
                } else {
                    start_ads++
                    sharedPref.save("countads", "$start_ads")
                    createInterstitialAdAppLovin()
                }
            } else if (adsNetwork == "unity") {
                // Initializes Google Mobile Ads and logs each mediation adapter's description and
                // latency; status!! assumes every key in the map has a value.
                MobileAds.initialize(ctx) { initializationStatus ->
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
                // Loads the interstitial with Facebook extras before the counter check, so the
                // null check below sees only an ad from an earlier load.
                fabidInterstitialAd()

                if (start_ads == interval) {
                    if (interstitialAd != null) {
                        start_ads = 0
                        sharedPref.save("countads", "$start_ads")
                        interstitialAd?.show(ctx as Activity)
                        fabidInterstitialAd()
                    } else {
                        start_ads = 0
                        sharedPref.save("countads", "$interval")
                        fabidInterstitialAd()
                    }
                } else {
                    start_ads++
                    sharedPref.save("countads", "$start_ads")
                    fabidInterstitialAd()
                }
            }
        }
    }


    /**
     * Starts an asynchronous interstitial load for the "ad_inter" unit; the result reaches
     * interstitialAd only through the callbacks.
     */
    private fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        val pref = SharedPreference(context)
        InterstitialAd.load(context,
            pref.getValueString(
                "ad_inter"
            ), adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(ContentValues.TAG, adError.message)
                    interstitialAd = null
                }

                override fun onAdLoaded(mInterstitialAd: InterstitialAd) {
                    Log.d(ContentValues.TAG, "Ad was loaded.")
                    interstitialAd = mInterstitialAd
                }
            })
        // Attaches to whatever ad is held when this method runs, not the one being loaded. Once
        // shown, the ad clears the field, so later taps see no ad until a new load completes.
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

    /**
     * Same flow as loadInterstitialAd, except the request carries a Facebook extras bundle so that
     * mediation through FacebookAdapter receives it.
     */
    private fun fabidInterstitialAd() {
        val pref = SharedPreference(context)
        val extrasBundle =
            FacebookExtras()
                .build()
        val adRequest = AdRequest.Builder().addNetworkExtrasBundle(
            FacebookAdapter::class.java,
            extrasBundle
        )
            .build()
        InterstitialAd.load(context, pref.getValueString(
            "ad_inter"
        ), adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(ContentValues.TAG, adError.message)
                interstitialAd = null
            }

            override fun onAdLoaded(mInterstitialAd: InterstitialAd) {
                Log.d(ContentValues.TAG, "Ad was loaded.")
                interstitialAd = mInterstitialAd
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

    /**
     * Replaces the field with a new MaxInterstitialAd for the "lov_inter" unit on every call and
     * starts loading it; no listener is set, so callers learn it is loaded only through isReady.
     * The context must be an Activity.
     */
    fun createInterstitialAdAppLovin() {
        val pref = SharedPreference(context)
        interstitialAdAppLovin = MaxInterstitialAd(
            pref.getValueString(
                "lov_inter"
            ), context as Activity
        )
        interstitialAdAppLovin.loadAd()
    }


}
