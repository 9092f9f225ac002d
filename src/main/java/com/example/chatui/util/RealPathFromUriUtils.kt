/*
 * Resolves a Uri to a file path. File Uris give their path directly; others are queried for the
 * media DATA column of the first row, and null comes back when there is no cursor or no row.
 */
package com.example.chatui.util

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object RealPathFromUriUtils {
    // 由文件或媒体库的Uri取得文件路径，取不到时为null
    fun getRealPathFromUri(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") {
            return uri.path
        }
        val projection = arrayOf(MediaStore.MediaColumns.DATA)
        context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
            }
        }
        return null
    }
}
