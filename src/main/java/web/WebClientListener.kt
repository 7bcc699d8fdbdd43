/*
 * Decisions and load events for AppWebViewClient; the Booleans from the two page events are
 * ignored.
 */
package web

interface WebClientListener {
    fun isValidUrl(url: String?): Boolean
    fun shouldOpenExternally(url: String?): Boolean
    fun onPageStarted(url: String?): Boolean
    fun onPageFinished(url: String?): Boolean
}
