/*
 * Wraps a single private SharedPreferences file named "default", opened on first use and cached
 * for the process, with every write committed synchronously.
 */
package com.example.chatui.util

import android.content.Context
import android.content.SharedPreferences

/**
 * 描述：首选项
 */
object ShareUtil {


    private var sps: SharedPreferences? = null

    private fun getSps(context: Context): SharedPreferences {
        // Only the first call's context opens the file; once cached, contexts passed later are
        // ignored.
        if (sps == null) {
            sps = context.getSharedPreferences("default", Context.MODE_PRIVATE)
        }
        return sps!!
    }

    /**
     * 保存数据，空值不保存
     */
    fun putString(key: String, value:String?, context: Context) {
        // Null, empty and whitespace-only values return early, so the key keeps its previous
        // value.
        if (value == null ||value.isBlank()) {
            return
        }
        val editor = getSps(context).edit()
        editor.putString(key, value)
        editor.commit()
    }

    /**
     * 清除数据
     */
    fun clearData(context: Context) {
        val editor = getSps(context).edit()
        editor.clear()
        editor.commit()
    }

    /**
     * 取数据
     */
    fun getString(key: String, context: Context): String? {
        // A blank key skips the lookup and reads as null.
        if(!key.isBlank())
              return getSps(context).getString(key, null)
        else
            return null
    }

}
