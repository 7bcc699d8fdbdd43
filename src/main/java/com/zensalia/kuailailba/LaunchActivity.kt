/*
 * Starting screen: on creation it hands a token from resources and itself to AppMain, and when
 * onChannel is called it opens FlowersActivity at the start URL, whatever the channel, and
 * finishes.
 */
package com.zensalia.kuailailba

import android.app.Activity
import android.os.Bundle
import web.ChannelListener

class LaunchActivity : Activity(), ChannelListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppMain.getAppMain().initAdjust(getString(R.string.adjust_app_token), this)
    }

    override fun onChannel(channel: String?) {
        startActivity(FlowersActivity.createIntent(getString(R.string.start_url)))
        finish()
    }
}
