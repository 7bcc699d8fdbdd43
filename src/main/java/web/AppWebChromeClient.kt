/*
 * Hands WebView chrome events to a ChromeClientListener: load progress, requests for new windows
 * and JavaScript alerts.
 */
package web

import android.os.Message
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView

class AppWebChromeClient(private val listener: ChromeClientListener) : WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        listener.updateProgress(view, newProgress)
    }

    /**
     * A window is made only if the listener both allows it and onCreateNewWindow returns true;
     * false tells the WebView none was created.
     */
    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        if (!listener.allowNewWindow(view)) {
            return false
        }
        return listener.onCreateNewWindow(view, resultMsg)
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        // The || short-circuits, so the default handling runs only when the listener returns
        // false.
        return listener.handleAlertDialog(url, message) || super.onJsAlert(view, url, message, result)
    }
}
