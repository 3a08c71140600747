package com.briratra.cleanwallpaperapp.utils

import android.app.Activity
import com.briratra.cleanwallpaperapp.R
import com.briratra.cleanwallpaperapp.activity.App
import com.briratra.cleanwallpaperapp.dialog.DialogProgress
import com.briratra.cleanwallpaperapp.userpref.SharedPreference
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

object AdsUtils {
    /**
     * Loads and shows a rewarded ad (unit id from the stored "ad_inter" setting); onReward runs
     * only once the user has earned the reward. With no ad to load, the user is told so.
     */
    fun showReward(activity: Activity, onReward: () -> Unit) {
        val loading = DialogProgress(activity)
        loading.show()
        val unitId = SharedPreference(activity).getValueString("ad_inter") ?: ""
        RewardedAd.load(activity, unitId, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                loading.dismiss()
                ad.show(activity) { _ -> onReward() }
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                loading.dismiss()
                App.toast(activity.getString(R.string.no_reward_ad))
            }
        })
    }
}
