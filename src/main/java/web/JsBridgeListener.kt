/*
 * What JsBridge forwards page calls to: the two dialog methods run on the main thread, the others
 * on the bridge thread.
 */
package web

interface JsBridgeListener {
    fun isSupported(): Boolean
    fun openIntentUri(url: String)
    fun openNewWindow(url: String)
    fun trackRevenue(key: String, revenue: Double)
    fun showConfirmDialog(url: String?, message: String?): Boolean
    fun showOpenUrlDialog(url: String?, message: String?): Boolean
}
