/*
 * Finishes inside onCreate, so no ad screen is ever shown.
 */
package com.haxibiao.ad.ttadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.haxibiao.ad.AdBoss;

/**
 * Stand-in for the wrapper's reward ad screen: stands for AdBoss.rewardAd (extra "codeid") being
 * watched, and finishes with RESULT_OK when that ad is set, RESULT_CANCELED otherwise.
 */
public class RewardActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("RewardActivity", "reward ad " + getIntent().getStringExtra("codeid") + ": " + AdBoss.rewardAd);
        setResult(AdBoss.rewardAd != null ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
