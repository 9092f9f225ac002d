/*
 * Maps a tag to an asset path by stripping its brackets: [/:0dx] looks for 0dx.gif and gives
 * emoji/gif/0dx.gif. It returns null unless that folder lists the file.
 */
package com.example.chatui.emotion

import android.content.Context

/**
 * 表情标签（如[/:0dx]）对应的assets图片，没有对应图片时为null
 */
class EmojiRainPlay {
    fun getGifPath(context: Context, mark: String): String? = findAsset(context, "emoji/gif", mark, ".gif")

    fun getImgPath(context: Context, mark: String): String? = findAsset(context, "emoji/img", mark, ".png")

    private fun findAsset(context: Context, dir: String, mark: String, ext: String): String? {
        val name = mark.removePrefix("[/:").removeSuffix("]") + ext
        return if (context.assets.list(dir)?.contains(name) == true) "$dir/$name" else null
    }
}
