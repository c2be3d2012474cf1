// Stand-in for the Google Mobile Ads SDK, which no registry here serves; ads are not rebuilt.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {

    /** Called once the ad has closed. */
    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem rewardItem);
}
