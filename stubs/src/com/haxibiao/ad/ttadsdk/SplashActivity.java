/*
 * Finishes at once without setting a result, so the caller gets RESULT_CANCELED.
 */
package com.haxibiao.ad.ttadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/** Stand-in for the wrapper's splash ad screen: stands for the ad of extra "codeid" being shown. */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("SplashActivity", "splash ad " + getIntent().getStringExtra("codeid"));
        finish();
    }
}
