// Stand-in for the vendor's speech SDK (com.iflytek.cloud): the SDK's start-up with the app id.
package com.iflytek.cloud

import android.content.Context

class SpeechUtility private constructor(val params: String) {
    companion object {
        fun createUtility(context: Context, params: String) = SpeechUtility(params)
    }
}
