/*
 * Robolectric tests drive LaunchActivity and FlowersActivity and check their effects through
 * shadows, the started intents and the lines logged under the Adjust tag. StartTest covers the
 * launch handoff and how the channel is kept in MMKV. FlowersActivityTest builds a FlowersActivity
 * on a fixed URL and exercises the WebView clients, the JavaScript bridge, dialogs, tracked
 * events, the progress bar and the back key. It reads its expectations from adjFromKey() split on
 * "!" and looks entries up by index.
 */
package com.zensalia.kuailailba

import android.content.Intent
import android.os.*
import android.view.*
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.FirebaseApp
import com.tencent.mmkv.MMKV
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import web.*

private const val URL = "https://app.example/a"

// The host's part: Robolectric creates no FirebaseInitProvider
private fun initializeFirebase() = FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())

/**
 * Messages logged under the Adjust tag, in the order they were written.
 */
private fun adjustLog() = ShadowLog.getLogsForTag("Adjust").map { it.msg }

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun start() {
        initializeFirebase()
    }

    /**
     * Runs create, start, resume and then pause so both session calls occur. It relies on
     * onChannel being called before setup returns, since the activity must already be finishing
     * and have started FlowersActivity.
     */
    private fun launch(): Intent {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().pause().get()
        assertTrue(activity.isFinishing)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(FlowersActivity::class.java.name, intent.component?.className)
        return intent
    }

    @Test
    fun firstStartStoresTheAttributionChannelAndOpensTheStartUrl() {
        // The start URL travels in the extra named FlowersActivity, and a fresh install stores the
        // attribution tracker name, Organic, under key decode.
        assertEquals("https://app.example", launch().getStringExtra("FlowersActivity"))
        assertEquals("Organic", MMKV.defaultMMKV().decodeString("decode", ""))
    }

    @Test
    fun laterStartKeepsTheStoredChannel() {
        // Seeds a channel first to prove that a later attribution result does not overwrite it.
        MMKV.defaultMMKV().encode("decode", "partner")
        launch()
        assertEquals("partner", MMKV.defaultMMKV().decodeString("decode", ""))
    }

    @Test
    fun resumeAndPauseReachAdjust() {
        launch()
        // indexOf gives -1 when an entry is absent, so the check fails if either entry is missing
        // or onPause came first; indexes 0 and 1 pass.
        assertTrue(adjustLog().indexOf("onResume") in 0 until adjustLog().indexOf("onPause"))
    }
}

@RunWith(RobolectricTestRunner::class)
class FlowersActivityTest {

    private lateinit var activity: FlowersActivity
    private lateinit var config: List<String>
    private val webView get() = activity.webView
    private val client get() = shadowOf(webView).webViewClient as AppWebViewClient
    private val chromeClient get() = shadowOf(webView).webChromeClient as AppWebChromeClient
    /**
     * Looked up by the interface name in config[1]; the cast fails if anything else was registered
     * under it.
     */
    private val bridge get() = shadowOf(webView).getJavascriptInterface(config[1]) as JsBridge

    @Before
    fun start() {
        initializeFirebase()
        activity = Robolectric.buildActivity(FlowersActivity::class.java, FlowersActivity.createIntent(URL)).setup().get()
        // Entries used below: 1 and 2 are interface names, 3 a host kept inside the WebView, 4 the
        // revenue currency, 8 and 9 the start-up dialog's message and URL.
        config = activity.adjFromKey().split("!")
        nextStarted() // the permission request
    }

    /**
     * Removes and returns the oldest started intent not yet taken, or null when none remain, so
     * each call sees the next start in order.
     */
    private fun nextStarted(): Intent? = shadowOf(activity).nextStartedActivity

    private fun trackedEvents() = adjustLog().filter { it.startsWith("trackEvent") }

    /**
     * Expects the URL to be handed to another app as a browsable intent with its selector cleared.
     */
    private fun assertOpenedOutside(url: String) {
        val intent = nextStarted()!!
        assertEquals(url to true, intent.dataString to intent.hasCategory(Intent.CATEGORY_BROWSABLE))
        assertNull(intent.selector)
    }

    /**
     * The dialog must already be showing; idling the main looper runs what the click posted before
     * the started intent is checked.
     */
    private fun confirmDialog(message: String, url: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(message, dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertOpenedOutside(url)
    }

    @Test
    fun webScreenLoadsTheUrlWithTheBridgeAndAsksToNotify() {
        assertEquals(URL, shadowOf(webView).lastLoadedUrl)
        // Both registered names must map to the same bridge instance.
        assertSame(bridge, shadowOf(webView).getJavascriptInterface(config[2]))
        // start() has already drained this permission request's intent, so later checks see only
        // the app's own starts.
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
    }

    @Test
    fun startUpTracksTheEventAndShowsTheConfiguredDialog() {
        // Start-up tracks exactly one event, with zero revenue and the configured currency.
        assertEquals(listOf("trackEvent 2r43sp 0.0 ${config[4]}"), trackedEvents())
        confirmDialog(config[8], config[9])
    }

    @Test
    fun linksOutsideTheHostOpenOutsideAndOthersLoadInTheWebView() {
        val elsewhere = "elsewhere.test/${config[3]}"
        // An intent link is turned into its https URL and opened outside, with no selector or
        // package carried over.
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://$elsewhere#Intent;scheme=https;SEL;package=a.b;end"))
        assertOpenedOutside("https://$elsewhere")
        // A URL on the configured host stays in the WebView, although a path that merely contains
        // the host, as above, does not.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://${config[3]}/b"))
        // An empty URL is swallowed: true means it is not loaded, and no intent is started.
        assertTrue(client.shouldOverrideUrlLoading(webView, ""))
        assertNull(nextStarted())
    }

    @Test
    fun progressBarFollowsThePage() {
        // Finishing first hides the bar, so the check after onPageStarted proves it is shown
        // again.
        client.onPageFinished(webView, URL)
        assertEquals(View.GONE, activity.progressBar.visibility)
        client.onPageStarted(webView, URL, null)
        assertEquals(View.VISIBLE, activity.progressBar.visibility)
        chromeClient.onProgressChanged(webView, 40)
        assertEquals(40, activity.progressBar.progress)
    }

    @Test
    fun jsAlertIsLeftToTheWebView() {
        // False means the listener declined and WebChromeClient's default also returned false,
        // leaving the alert to the WebView.
        assertFalse(chromeClient.onJsAlert(webView, URL, "hello", null))
    }

    @Test
    fun newWindowOpensAFlowersActivity() {
        // onCreateWindow must place the new WebView in this transport, since the lines below read
        // it back from message.obj.
        val message = Message.obtain(Handler(Looper.getMainLooper()), 0, webView.WebViewTransport())
        assertTrue(chromeClient.onCreateWindow(webView, false, true, message))
        val newWebView = (message.obj as WebView.WebViewTransport).webView
        // A navigation in the child window opens another FlowersActivity for that URL instead of
        // loading in place.
        shadowOf(newWebView).webViewClient.shouldOverrideUrlLoading(newWebView, "https://app.example/c")
        assertEquals("https://app.example/c", nextStarted()!!.getStringExtra("FlowersActivity"))
    }

    @Test
    fun bridgeCallsReachTheActivity() {
        bridge.openNewWindow("https://app.example/d")
        assertEquals("https://app.example/d", nextStarted()!!.getStringExtra("FlowersActivity"))
        // An empty key tracks nothing, so after dropping the start-up event only the ev1 event
        // remains.
        bridge.trackRevenue("", 1.0)
        bridge.trackRevenue("ev1", 2.5)
        assertEquals("trackEvent ev1 2.5 ${config[4]}", trackedEvents().drop(1).single())
        // The call only posts the dialog, so the main looper is idled before the dialog is looked
        // up.
        bridge.showConfirmDialog("https://app.example/e", "Sure?")
        shadowOf(Looper.getMainLooper()).idle()
        confirmDialog("Sure?", "https://app.example/e")
    }

    @Test
    fun backKeyGoesBackInTheWebViewWhenItCan() {
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // canGoBack starts false, so this first press is the no-history case; goBackInvocations
        // staying at 1 proves it did not go back.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        shadowOf(webView).setCanGoBack(true)
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals(1, shadowOf(webView).goBackInvocations)
    }
}
