/*
 * Exposes JsBridgeListener methods to page JavaScript once an instance is added to a WebView as a
 * JavaScript interface; only the annotated methods can be called from the page.
 */
package web

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

// The page calls these off the main thread: what shows a dialog is posted to it
class JsBridge(private val listener: JsBridgeListener) {

    /**
     * Bound to the main looper, so posted dialog calls run on the UI thread whichever thread built
     * the bridge.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun isSupported(): Boolean = listener.isSupported()

    /**
     * These call the listener directly on the bridge thread, so the listener must cope with calls
     * off the main thread.
     */
    @JavascriptInterface
    fun openIntentUri(url: String) = listener.openIntentUri(url)

    @JavascriptInterface
    fun openNewWindow(url: String) = listener.openNewWindow(url)

    @JavascriptInterface
    fun trackRevenue(key: String, revenue: Double) = listener.trackRevenue(key, revenue)

    /**
     * Returns whether the post was queued, not the listener's answer, which runs later and is
     * discarded.
     */
    @JavascriptInterface
    fun showConfirmDialog(url: String?, message: String?): Boolean =
        mainHandler.post { listener.showConfirmDialog(url, message) }

    /**
     * The result is Handler.post's, which is false only if the main looper is quitting.
     */
    @JavascriptInterface
    fun showOpenUrlDialog(url: String?, message: String?): Boolean =
        mainHandler.post { listener.showOpenUrlDialog(url, message) }
}
