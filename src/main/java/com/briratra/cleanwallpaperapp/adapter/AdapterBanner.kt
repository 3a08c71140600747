/*
 * Binds banner rows in a RecyclerView and counts taps toward showing a full-screen interstitial
 * ad. Each bind reloads the saved tap count and starts an ad load for the network named under
 * "ads_network" ("goads", "unity" or "applovin"). Each tap opens the wallpaper list screen and
 * then runs MyadsInter, which either bumps the count or, when it equals "interval", shows a ready
 * ad and starts the next load. The count lives both in start_ads and in the "countads" preference;
 * the "goads" and "unity" paths share interstitialAd.
 */
package com.briratra.cleanwallpaperapp.adapter

import android.app.Activity
import android.content.ContentValues.TAG
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import com.briratra.cleanwallpaperapp.Config
import com.briratra.cleanwallpaperapp.activity.ActivityWallpaperList2
import com.briratra.cleanwallpaperapp.base.BaseRVAdapter
import com.briratra.cleanwallpaperapp.base.BaseViewHolder
import com.briratra.cleanwallpaperapp.databinding.ItemBannerBinding
import com.briratra.cleanwallpaperapp.model.ModelLatest
import com.briratra.cleanwallpaperapp.userpref.SharedPreference
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.ads.mediation.facebook.FacebookAdapter
import com.google.ads.mediation.facebook.FacebookExtras
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.gun0912.tedpermission.provider.TedPermissionProvider

class AdapterBanner(val title : String) : BaseRVAdapter<ModelLatest.Data, ItemBannerBinding>() {
    /**
     * Set only by the load callbacks and cleared after a show or a failed load; null means no
     * Google Mobile Ads interstitial is ready.
     */
    private var interstitialAd: InterstitialAd? = null
    private lateinit var interstitialAdAppLovin: MaxInterstitialAd


    /**
     * Taps since the last ad; reread from "countads" on every bind, so the saved value overrides
     * the in-memory one.
     */
    private var start_ads = 0
    override fun convert(binding: ItemBannerBinding, item: ModelLatest.Data, position: Int) {

        val sharedPreference = SharedPreference(context)
        sharedPreference.getValueString("ads_network")
        // Expects "countads" to hold an integer string; a missing value throws on !!, and
        // non-digits throw NumberFormatException.
        start_ads = sharedPreference.getValueString("countads")!!.toInt()

        // A fresh ad load starts on every bind, not once per adapter.
        MyadsLoad()

        binding.title.text = title


        val image = item.image.replace(
            "https://docs.google.com/uc?export=download&",
            "https://drive.google.com/thumbnail?authuser=0&sz=400&"
        )
        Glide.with(binding.image).asBitmap().load(image).diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(binding.image)

        // The whole row is the tap target, and the list screen always gets the HOME_BANNER name
        // under "DATA", not anything from the item.
        binding.root.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(
                "DATA",
                Config.HOME_BANNER.name
            )
            val intent = Intent(context, ActivityWallpaperList2::class.java)
            intent.flags = 0
            intent.putExtras(bundle)
            context.startActivity(intent)
            // The tap is counted toward the interval only after the list screen has been started.
            MyadsInter()



        }
    }

    /**
     * Picks the loader by the stored network name; any other value, or none, loads nothing.
     */
    fun MyadsLoad() {
        val contxt = TedPermissionProvider.context
        val preferenceads = SharedPreference(contxt)

        val ads_network = preferenceads.getValueString("ads_network")

        if (ads_network == "goads") {
            loadInterstitialAd()

        } else if (ads_network == "unity") {
            fabidInterstitialAd()

        } else if (ads_network == "applovin") {
            createInterstitialAdAppLovin()

        }
    }

    /**
     * Decides per tap whether to show an ad. With interval 3, counts 0, 1 and 2 step up and are
     * saved. At 3, a ready ad is shown and 0 is saved. With no ad ready, memory drops to 0 but
     * "countads" keeps 3, so a later bind restores 3 and the next tap tries again.
     */
    fun MyadsInter(){
        val sharedPreference = SharedPreference(context)

        val ads_network = sharedPreference.getValueString("ads_network")
        // The comparison is by equality, so a count already above interval keeps rising and never
        // triggers an ad.
        val interval = sharedPreference.getValueString("interval")!!.toInt()


        if (ads_network == "goads") {
            if (start_ads == interval) {
                if (interstitialAd != null) {
                    start_ads = 0
                    sharedPreference.save("countads" , "" + start_ads)
                    // The cast requires the adapter's context to be an Activity.
                    interstitialAd!!.show(context as Activity)
                    loadInterstitialAd()
                } else {
                    start_ads = 0
                    sharedPreference.save("countads" , "" + interval)
                    loadInterstitialAd()
                }
            } else {
                start_ads++
                sharedPreference.save("countads" , "" + start_ads)
            }

        } else if (ads_network == "applovin") {
            // Sets up AppLovin with the MAX mediation provider on each tap; when initialization
            // completes, its callback creates and loads another interstitial, replacing the
            // instance checked below.
            AppLovinSdk.getInstance(context)
                .setMediationProvider("max")
            AppLovinSdk.initializeSdk(context) { configuration ->
                createInterstitialAdAppLovin()
            }
            if (start_ads == interval) {

                // interstitialAdAppLovin is lateinit. It must already be assigned by
                // createInterstitialAdAppLovin (via MyadsLoad on bind), or this access throws.
                if (interstitialAdAppLovin.isReady) {
                    start_ads = 0
                    sharedPreference.save("countads" , "" + start_ads)
                    interstitialAdAppLovin.showAd()
                    createInterstitialAdAppLovin()
                } else {
                    start_ads = 0
                    sharedPreference.save("countads" , "" + interval)
                    createInterstitialAdAppLovin()
                }

            } else {
                start_ads++
                sharedPreference.save("countads" , "" + start_ads)
            }
        } else if (ads_network == "unity") {


            // Uses the same counting and the shared interstitialAd as "goads"; only the loader
            // differs.
            if (start_ads == interval) {
                if (interstitialAd != null) {
                    start_ads = 0
                    sharedPreference.save("countads" , "" + start_ads)
                    interstitialAd!!.show(context as Activity)
                    fabidInterstitialAd()
                } else {
                    start_ads = 0
                    sharedPreference.save("countads" , "" + interval)
                    fabidInterstitialAd()
                }
            } else {
                start_ads++
                sharedPreference.save("countads" , "" + start_ads)
            }
        }
    }

        /**
         * Requests a Google Mobile Ads interstitial for the unit id under "ad_inter"; the ad
         * arrives later through the callback, not as a return value.
         */
        private fun loadInterstitialAd() {
            var adRequest = AdRequest.Builder().build()
            val sharedPreference = SharedPreference(context)
            val ad_inter = sharedPreference.getValueString("ad_inter")


            InterstitialAd.load(context, ad_inter, adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(TAG, adError.message)
                    // After a failed load there is no ad, so the next due tap takes the not-ready
                    // path.
                    interstitialAd = null
                }

                override fun onAdLoaded(mInterstitialAd: InterstitialAd) {
                    Log.d(TAG, "Ad was loaded.")
                    interstitialAd = mInterstitialAd

                }
            })

            // Runs right after the request is sent, before the callback can fire, so it attaches
            // to whatever ad was held at that moment; when that is null, nothing is attached.
            interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d(TAG, "Ad was dismissed.")
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    Log.d(TAG, "Ad failed to show.")

                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log.d(TAG, "Ad showed fullscreen content.")

                    // Dropping the shown ad keeps MyadsInter from showing it a second time.
                    interstitialAd = null
                }
            })
        }

        /**
         * Builds a MAX interstitial for the "lov_inter" unit id and starts loading it; isReady
         * becomes true once that load completes.
         */
        fun createInterstitialAdAppLovin() {
            val sharedPreference = SharedPreference(context)
            val lovinter = sharedPreference.getValueString("lov_inter")

            interstitialAdAppLovin= MaxInterstitialAd(lovinter, context as Activity?)
            interstitialAdAppLovin.loadAd()
        }



        /**
         * Follows the same flow as loadInterstitialAd, except that the request carries a Facebook
         * mediation extras bundle.
         */
        private fun fabidInterstitialAd() {
            val sharedPreference = SharedPreference(context)
            val ad_inter = sharedPreference.getValueString("ad_inter")



            val extras = FacebookExtras()

            val bundle: Bundle = extras.build()

            // The extras bundle is registered under FacebookAdapter, so it is handed to that
            // mediation adapter.
            var adRequest = AdRequest.Builder().addNetworkExtrasBundle(
                FacebookAdapter::class.java,
                bundle
            )
                .build()
            InterstitialAd.load(
                context,
                ad_inter,
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.d(TAG, adError.message)
                        interstitialAd = null
                    }

                    override fun onAdLoaded(mInterstitialAd: InterstitialAd) {
                        Log.d(TAG, "Ad was loaded.")
                        interstitialAd = mInterstitialAd
                    }
                })
            interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d(TAG, "Ad was dismissed.")
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    Log.d(TAG, "Ad failed to show.")

                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log.d(TAG, "Ad showed fullscreen content.")

                    interstitialAd = null
                }
            })
        }


    /**
     * attachToRoot is false because the RecyclerView attaches the row view itself.
     */
    override fun viewHolder(parent: ViewGroup): BaseViewHolder<ItemBannerBinding> {
        return ItemBannerBinding.inflate(LayoutInflater.from(parent.context), parent, false).run {
            BaseViewHolder(this)
        }
    }


    }
