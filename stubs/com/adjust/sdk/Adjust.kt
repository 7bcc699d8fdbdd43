// Stand-in for the Adjust ad-attribution SDK, whose attribution only its servers give: it reports
// every install as organic and logs events and sessions with android.util.Log (tag "Adjust").
package com.adjust.sdk

import android.content.Context
import android.util.Log

object Adjust {
    fun onCreate(config: AdjustConfig) {
        // Calls the listener at once, inside onCreate; the real SDK calls it later, once its
        // servers return an attribution.
        config.listener?.onAttributionChanged(AdjustAttribution("Organic"))
    }

    fun trackEvent(event: AdjustEvent) {
        Log.i("Adjust", "trackEvent ${event.eventToken} ${event.revenue} ${event.currency}")
    }

    fun onResume() {
        Log.i("Adjust", "onResume")
    }

    fun onPause() {
        Log.i("Adjust", "onPause")
    }
}

class AdjustConfig(context: Context, appToken: String, environment: String) {
    internal var listener: OnAttributionChangedListener? = null

    fun setOnAttributionChangedListener(listener: OnAttributionChangedListener) {
        this.listener = listener
    }
}

class AdjustEvent(val eventToken: String) {
    internal var revenue: Double? = null
    internal var currency: String? = null

    fun setRevenue(revenue: Double, currency: String) {
        this.revenue = revenue
        this.currency = currency
    }
}

class AdjustAttribution(val trackerName: String?)

fun interface OnAttributionChangedListener {
    fun onAttributionChanged(attribution: AdjustAttribution?)
}
