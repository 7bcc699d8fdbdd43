/*
 * Hosts a WebView whose start URL arrives as an intent extra and whose settings come from a
 * "!"-separated string that a native library returns. onCreate runs a fixed order: find the views,
 * read the config, read the URL, set up the WebView and its clients, load the page, then ask for
 * notification permission. The web clients and the JS bridge call back here through the listener
 * interfaces for progress, external links, pop-up windows, dialogs and Adjust revenue events.
 * Config entries are read by position, and each setup step catches its own exceptions, so a short
 * config or a missing URL skips that step.
 */
package com.zensalia.kuailailba

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.hjq.permissions.XXPermissions
import com.zensalia.kuailailba.databinding.ActivityFlowersBinding
import web.AppWebChromeClient
import web.AppWebViewClient
import web.ChromeClientListener
import web.JsBridge
import web.JsBridgeListener
import web.WebClientListener

class FlowersActivity : AppCompatActivity(),WebClientListener, ChromeClientListener, JsBridgeListener {


    lateinit var webView: WebView
    lateinit var progressBar: ProgressBar
    lateinit var binding: ActivityFlowersBinding
    private var intentUrl: String? = ""
    private var dialogTitle: String? = ""
    /**
     * Holds a single empty entry until the native string is split, so a positional read past the
     * end throws IndexOutOfBoundsException.
     */
    private var configValues :List<String> = listOf("")


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFlowersBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // initializeViews must come first because every later step reads webView or progressBar.
        // The config must be read before the WebView setup, which takes the topic and bridge names
        // from configValues.
        initializeViews()
        initializeConfigValues()
        initializeIntentUrl()
        initializeWebSettings()
        initializeWebViewClients()
        loadUrl()
        initializePermissionRequest()
    }

    /**
     * Left empty, so calls that ask to change the screen orientation have no effect.
     */
    override fun setRequestedOrientation(requestedOrientation: Int) {

    }

    /**
     * Only direct children of the root are scanned. If several views share a type, the last one
     * wins, and a type that is absent leaves its lateinit field unset.
     */
    private fun initializeViews() {
        val rootView = binding.root
        for (index in 0 until rootView.childCount) {
            when (val view = rootView.getChildAt(index)) {
                is ProgressBar -> progressBar = view
                is WebView -> webView = view
            }
        }
    }

    private fun initializeConfigValues() {
        // The native library supplies the configuration as a "!"-separated list
        try {
            configValues = adjFromKey().split("!")
        } catch (e: Exception) {
        }

        // Index 5 equal to "1" records a zero-revenue event. Index 6 equal to "1" shows the
        // open-URL dialog, with its title from index 7, its message from 8 and its target from 9.
        // If the list is short, this block stops at the first missing index.
        try {
            if (configValues[5]=="1") {
                trackRevenue("2r43sp", 0.0)
            }
            if (configValues[6] == "1") {
                dialogTitle = configValues[7]
                showOpenUrlDialog(configValues[9], configValues[8])
            }
        } catch (e: Exception) {
        }
    }

    private fun initializeIntentUrl() {
        try {
            // The extra key is the one createIntent writes, so windows opened through
            // openNewWindow arrive here with their URL.
            intentUrl = intent.getStringExtra("FlowersActivity")
        } catch (e: Exception) {
        }
    }

    private fun initializeWebSettings() {
        try {
            with(webView.settings) {
                @Suppress("SetJavaScriptEnabled")
                javaScriptEnabled = true
                domStorageEnabled = true
                databaseEnabled = true
                setSupportMultipleWindows(true)
                loadWithOverviewMode = true
                useWideViewPort = true
                displayZoomControls = false
            }
        } catch (e: Exception) {
        }
    }

    private fun initializeWebViewClients() {
        try {
            // Subscribes to the FCM topic at index 0. The names at indexes 2 and 1 expose the same
            // bridge object under two JavaScript names.
            FirebaseMessaging.getInstance().subscribeToTopic(configValues[0])
                .addOnCompleteListener(::onSubscribeComplete)
            with(webView) {
                webViewClient = AppWebViewClient(this@FlowersActivity)
                webChromeClient = AppWebChromeClient(this@FlowersActivity)
                val jsBridge = JsBridge(this@FlowersActivity)
                addJavascriptInterface(jsBridge, configValues[2])
                addJavascriptInterface(jsBridge, configValues[1])
            }
        } catch (e: Exception) {
        }
    }

    private fun loadUrl() {
        try {
            // A null URL throws on the !! and is caught, so nothing is loaded.
            webView.loadUrl(intentUrl!!)
        } catch (e: Exception) {
        }
    }

    private fun initializePermissionRequest() {
        try {
            XXPermissions.with(this).permission("android.permission.POST_NOTIFICATIONS")
                .request(PermissionCallback())
        } catch (e: Exception) {
        }
    }

    private fun onSubscribeComplete(task: Task<Void>) {

    }

    override fun isSupported(): Boolean {
        return true
    }

    override fun openIntentUri(url: String) {
        try {
            // URI_INTENT_SCHEME accepts intent: URIs as well as plain ones. Clearing component and
            // selector and adding CATEGORY_BROWSABLE makes the system resolve the intent as an
            // implicit browsable one. A parse failure or the lack of a matching activity is
            // swallowed.
            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.component = null
            intent.selector = null
            startActivity(intent)
        } catch (exception: Exception) {
        }
    }
    
    override fun openNewWindow(url: String) {
        // Starts a fresh FlowersActivity for the URL on top of this one.
        startActivity(createIntent(url))
    }
    
    override fun isValidUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        return true
    }


    override fun shouldOpenExternally(url: String?): Boolean {
        // The leading dots match whole host labels. If index 3 is "example.com", then
        // "m.example.com" becomes ".m.example.com" and stays in the WebView, while
        // "badexample.com" becomes ".badexample.com" and is opened externally. A URL with no host
        // becomes ".null" and is also opened externally.
        if (!url.isNullOrEmpty() && !".${Uri.parse(url).host}".endsWith(".${configValues[3]}")) {
            openIntentUri(url)
            return true
        }
        return false
    }
    
    companion object {
        /**
         * Runs when FlowersActivity is first initialized, so the native library is loaded before
         * any instance calls adjFromKey or adjFromString.
         */
        init {
            System.loadLibrary("kuailailba")
        }

        /**
         * Names the component explicitly, so the intent always opens this activity and carries the
         * URL under the key that initializeIntentUrl reads.
         */
        fun createIntent(data: String?): Intent {
            return Intent().putExtra("FlowersActivity", data).apply {
                component = ComponentName("com.zensalia.kuailailba", "com.zensalia.kuailailba.FlowersActivity")
            }
        }
    }

    override fun trackRevenue(key: String, revenue: Double) {
        // The native lookup turns the key into an Adjust event token, and an empty token means no
        // event is sent. The currency comes from index 4.
        val token = adjFromString(key)
        if (token.isNotEmpty()) {
            val event = AdjustEvent(token)
            event.setRevenue(revenue, configValues[4])
            Adjust.trackEvent(event)
        }
    }

    override fun onCreateNewWindow(
        view: WebView?,
        resultMsg: Message?
    ): Boolean {
        try {
            if (resultMsg != null) {
                // This WebView is never shown. It only catches the pop-up's first navigation,
                // passes the URL to openNewWindow and cancels the load by returning true.
                val newWebView = WebView(this@FlowersActivity)
                val webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        url: String?
                    ): Boolean {
                        if (!url.isNullOrEmpty()) {
                            openNewWindow(url)
                        }
                        return true
                    }
                }
                newWebView.webViewClient = webViewClient
                val transport: WebView.WebViewTransport =
                    resultMsg.obj as WebView.WebViewTransport
                // The new view must be set on the transport before sendToTarget so that the pop-up
                // is bound to it.
                transport.webView = newWebView
                resultMsg.sendToTarget()
            }
        } catch (e: Exception) {
        }
        return true
    }

    override fun updateProgress(view: WebView?, newProgress: Int): Boolean {

        progressBar.progress = newProgress
        // Reports completion only at 100 or above: a value of 60 returns false, and 100 returns
        // true.
        if (newProgress >= 100) {
            return true
        }

        return false
    }

    override fun allowNewWindow(window: WebView?): Boolean {
        return true
    }

    override fun onPageStarted(url: String?): Boolean {
        // The bar is shown at each page start and hidden at finish. Both callbacks return false
        // only for a null or empty URL.
        progressBar.visibility = View.VISIBLE
        if (url.isNullOrEmpty()) {
            return false
        }
        return true
    }

    override fun onPageFinished(url: String?): Boolean {
        progressBar.visibility = View.GONE
        if (url.isNullOrEmpty()) {
            return false
        }
        return true
    }

    external fun adjFromKey(): String

    external fun adjFromString(key: String): String

    
    override fun showConfirmDialog(url: String?,message:String?):Boolean {
        // Unlike showOpenUrlDialog, this dialog offers a cancel button. Both dialogs ignore
        // touches outside and open the URL only on confirm.
        AlertDialog.Builder(this@FlowersActivity)
            .setIcon(R.mipmap.ic_launcher)
            .setTitle(dialogTitle)
            .setMessage(message)
            .setPositiveButton("confirm") { dialog, _ ->
                if (!url.isNullOrEmpty()) {
                    openIntentUri(url)
                }
                dialog.dismiss()
            }
            .setNegativeButton("cancel") { dialog, _ ->
                dialog.dismiss()
            }
            .create().apply {
                setCanceledOnTouchOutside(false)
                show()
            }
        return true
    }

    override fun showOpenUrlDialog(url: String?,message:String?):Boolean {
        AlertDialog.Builder(this@FlowersActivity)
            .setIcon(R.mipmap.ic_launcher)
            .setTitle(dialogTitle)
            .setMessage(message)
            .setPositiveButton("confirm") { dialog, _ ->
                if (!url.isNullOrEmpty()) {
                    openIntentUri(url)
                }
                dialog.dismiss()
            }
            .create().apply {
                setCanceledOnTouchOutside(false)
                show()
            }
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back steps through the WebView history first and falls through to default handling only
        // when there is no history left.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun handleAlertDialog(url: String?,message:String?):Boolean {
        return false
    }

    override fun onDestroy() {
        webView.destroy()

        super.onDestroy()
    }
}
