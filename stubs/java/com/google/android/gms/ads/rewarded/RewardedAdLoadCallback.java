/*
 * Stand-in for the ads SDK's RewardedAdLoadCallback, called by the stand-in RewardedAd.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
