// Stand-in for the XXPermissions library, which no registry here serves: asks the system through
// the activity's result registry.
package com.hjq.permissions

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions

class XXPermissions private constructor(private val activity: ComponentActivity) {

    private val permissions = mutableListOf<String>()

    fun permission(permission: String) = apply { permissions += permission }

    /**
     * Always launches the system request; XXPermissions itself calls onGranted at once, without
     * asking, when every permission is already granted.
     */
    fun request(callback: OnPermissionCallback) {
        activity.activityResultRegistry.register("XXPermissions", RequestMultiplePermissions()) { result ->
            val (granted, denied) = result.keys.partition { result[it] == true }
            if (granted.isNotEmpty()) callback.onGranted(granted.toMutableList(), denied.isEmpty())
            if (denied.isNotEmpty()) callback.onDenied(denied.toMutableList(), denied.none(activity::shouldShowRequestPermissionRationale))
        }.launch(permissions.toTypedArray())
    }

    companion object {
        fun with(activity: ComponentActivity) = XXPermissions(activity)
    }
}

interface OnPermissionCallback {
    fun onGranted(permissions: MutableList<String>, allGranted: Boolean)
    fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean)
}
