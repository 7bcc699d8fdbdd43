package com.zensalia.kuailailba

import com.hjq.permissions.OnPermissionCallback

/**
 * Receives the notification permission result that FlowersActivity requests and ignores both grant
 * and denial.
 */
class PermissionCallback : OnPermissionCallback {
    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
    }

    override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
    }
}
