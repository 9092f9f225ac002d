/*
 * Holds a context and an activity set only through initIndirectClass, whose private setters cast
 * each value to MainActivity, so passing any other non-null type throws ClassCastException.
 */
package com.example.chatui.util

import android.app.Activity
import android.content.Context
import com.example.chatui.MainActivity

class IndirectClass {
    var contxt: Context? = null
        private set(contxt) {
            field = contxt as MainActivity?
        }
    var activity: Activity? = null
        private set(activity) {
            field = activity as MainActivity?
        }

    fun initIndirectClass(
        context: Context?,
        activity: MainActivity?
    ) {
        contxt = context
        this.activity = activity
    }
}
