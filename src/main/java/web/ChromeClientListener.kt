/*
 * What AppWebChromeClient delegates to: the Booleans from allowNewWindow, onCreateNewWindow and
 * handleAlertDialog decide its answers, while updateProgress's is ignored.
 */
package web

import android.os.Message
import android.webkit.WebView

interface ChromeClientListener {
    fun updateProgress(view: WebView?, newProgress: Int): Boolean
    fun allowNewWindow(window: WebView?): Boolean
    fun onCreateNewWindow(view: WebView?, resultMsg: Message?): Boolean
    fun handleAlertDialog(url: String?, message: String?): Boolean
}
