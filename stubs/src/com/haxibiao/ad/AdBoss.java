/*
 * The listener runs inside loadRewardVideoAd, before it returns, and the context is ignored.
 */
package com.haxibiao.ad;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * Stand-in for the com.haxibiao.ad wrapper over the Pangle ad SDK (an ad service, not rebuilt).
 * init keeps the app id and makes mTTAdNative, which loads a reward ad for any slot with a code id
 * and fails one without.
 */
public class AdBoss {
    public static String appId;
    public static TTAdNative mTTAdNative;
    public static TTRewardVideoAd rewardAd;

    public static void init(Context context, String ttAppId) {
        appId = ttAppId;
        mTTAdNative = (adSlot, listener) -> {
            if (TextUtils.isEmpty(adSlot.getCodeId())) {
                listener.onError(-1, "no code id");
                return;
            }
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot));
            listener.onRewardVideoCached();
        };
    }
}
