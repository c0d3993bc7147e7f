// Stand-in for Google's Mobile Ads SDK, which no registry serves: initialize only logs the app id.
package com.google.android.gms.ads

import android.content.Context
import android.util.Log

object MobileAds {
    /**
     * Only logs, unlike the SDK, which initializes ads.
     */
    fun initialize(context: Context, appId: String) {
        Log.i("MobileAds", appId)
    }
}
