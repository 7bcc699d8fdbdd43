/*
 * Sets the app up when the process starts: it builds the Retrofit Api client, initializes MMKV and
 * registers the Adjust lifecycle forwarder. initAdjust relies on that MMKV setup, and it gives a
 * ChannelListener the channel taken from storage or from Adjust attribution.
 */
package com.zensalia.kuailailba

import androidx.multidex.MultiDexApplication
import api.Api
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.tencent.mmkv.MMKV
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import web.ChannelListener

class AppMain : MultiDexApplication() {

    lateinit var apiService:Api

    override fun onCreate() {
        super.onCreate()
        // Assigned first so that getAppMain works for anything that runs later; reading it before
        // onCreate throws UninitializedPropertyAccessException.
        instance = this
        val retrofit = Retrofit.Builder()
            .baseUrl("https://app.example")
            .client(OkHttpClient())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        apiService = retrofit.create(Api::class.java)
        MMKV.initialize(this)

        registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks())
    }

    /**
     * The channel is cached under "decode", so only the first run waits for attribution and later
     * runs call back at once. When attribution is null, the listener still receives the stored
     * value, which may be empty.
     */
    fun initAdjust(key:String,listener:ChannelListener) {
        val config = AdjustConfig(this,key,"production")
        val mmkv = MMKV.defaultMMKV()
        var channel = mmkv.decodeString("decode","")
        // Without a stored channel, wait for the Adjust attribution to supply one
        if (channel.isNullOrEmpty())
            config.setOnAttributionChangedListener { attribution ->
                if (attribution != null) {
                    channel = attribution.trackerName
                    mmkv.encode("decode",channel)
                }
                listener.onChannel(channel)
            }
        else {
            listener.onChannel(channel)
        }
        // Runs after the attribution listener is set, because Adjust reads the config here.
        Adjust.onCreate(config)
    }
    
    companion object {
        
        lateinit var instance:AppMain

        fun getAppMain() : AppMain{
            return instance
        }

    }
}
