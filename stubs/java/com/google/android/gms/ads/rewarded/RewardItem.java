// Stand-in for the Google Mobile Ads SDK's RewardItem: what a test-supplied rewarded ad grants.
package com.google.android.gms.ads.rewarded;

public final class RewardItem {
    RewardItem() {
    }
}
