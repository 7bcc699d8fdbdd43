// Stand-in for Tencent's MMKV, whose core is Android-only native code: keeps the values in SharedPreferences.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val preferences: SharedPreferences) {

    fun decodeString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    fun encode(key: String, value: String?): Boolean = preferences.edit().putString(key, value).commit()

    companion object {
        private lateinit var context: Context

        // Returns nothing here; the real MMKV.initialize returns its root directory path.
        fun initialize(context: Context) {
            this.context = context.applicationContext
        }

        fun defaultMMKV() = MMKV(context.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
    }
}
