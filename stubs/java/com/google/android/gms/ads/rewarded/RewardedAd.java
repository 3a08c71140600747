// Stand-in for the Google Mobile Ads SDK's RewardedAd: no ad service can be reached here, so
// every load answers "no fill" through the caller's failure callback, posted on the main looper,
// unless a test has called setFillForTest(true, ...). Such a test ad, when shown, counts the show
// and grants the reward only if the test said it earns one.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public final class RewardedAd {
    private static volatile boolean fillForTest;
    private static volatile boolean earnsRewardForTest;
    private static volatile int shownCount;

    private final boolean earnsReward;

    private RewardedAd(boolean earnsReward) {
        this.earnsReward = earnsReward;
    }

    /** Test hook: when fill is true, later loads answer onAdLoaded with a test ad. */
    public static void setFillForTest(boolean fill, boolean earnsReward) {
        fillForTest = fill;
        earnsRewardForTest = earnsReward;
    }

    /** Test hook: how many test ads have been shown since the last resetForTest(). */
    public static int getShownCountForTest() {
        return shownCount;
    }

    /** Test hook: back to "no fill", no reward and a shown count of zero. */
    public static void resetForTest() {
        fillForTest = false;
        earnsRewardForTest = false;
        shownCount = 0;
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedAdLoadCallback callback) {
        boolean fill = fillForTest;
        boolean earns = earnsRewardForTest;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                callback.onAdLoaded(new RewardedAd(earns));
            } else {
                callback.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        shownCount++;
        if (earnsReward && listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onUserEarnedReward(new RewardItem()));
        }
    }
}
