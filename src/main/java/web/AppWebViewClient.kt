/*
 * Routes navigation decisions and page load events of a WebView to a WebClientListener.
 */
package web

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

class AppWebViewClient(private val listener: WebClientListener) : WebViewClient() {

    /**
     * Only the String overload is overridden; WebViewClient's default request overload calls it
     * with the URL string.
     */
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // True cancels loading in this WebView: invalid URLs are dropped, and otherwise the
        // listener chooses.
        if (!listener.isValidUrl(url)) {
            return true
        }
        return listener.shouldOpenExternally(url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        listener.onPageStarted(url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        listener.onPageFinished(url)
    }
}
