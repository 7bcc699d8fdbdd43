/*
 * Inflates activity_flowers and wraps its root; the private constructor means instances come only
 * from inflate.
 */
package com.zensalia.kuailailba.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zensalia.kuailailba.R

// What view binding would generate for layout activity_flowers
class ActivityFlowersBinding private constructor(val root: FrameLayout) {

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityFlowersBinding(inflater.inflate(R.layout.activity_flowers, null) as FrameLayout)
    }
}
