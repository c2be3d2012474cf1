// Stand-in for the Google Mobile Ads SDK, which no registry here serves; ads are not rebuilt.
// A load succeeds at once; show() grants the reward, closes the ad and needs a new load.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest adRequest, RewardedAdLoadCallback callback) {
        loaded = true;
        // Runs before loadAd returns; the SDK calls back asynchronously.
        callback.onRewardedAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        loaded = false;
        callback.onUserEarnedReward(new RewardItem() {
        });
        callback.onRewardedAdClosed();
    }
}
