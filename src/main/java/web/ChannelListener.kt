/*
 * Callback that receives a channel name, possibly null; LaunchActivity moves on once it arrives.
 */
package web

interface ChannelListener {
    fun onChannel(channel: String?)
}
