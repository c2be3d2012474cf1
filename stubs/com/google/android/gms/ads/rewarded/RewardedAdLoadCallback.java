// Stand-in for the Google Mobile Ads SDK, which no registry here serves; ads are not rebuilt.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
