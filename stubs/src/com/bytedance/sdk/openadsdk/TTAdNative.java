/*
 * Declares only the reward video loader, unlike the SDK's wider interface.
 */
package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle ad SDK's loader; AdBoss.init makes it. */
public interface TTAdNative {
    void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener);

    interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }
}
