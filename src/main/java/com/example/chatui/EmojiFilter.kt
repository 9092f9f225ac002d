/*
 * Input filter that removes every code point in the listed ranges from typed or pasted text and
 * keeps the rest in order.
 */
package com.example.chatui

import android.text.InputFilter
import android.text.Spanned

/**
 * 输入框过滤表情符号，其余文字保留
 */
class EmojiFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = StringBuilder()
        var i = start
        while (i < end) {
            val codePoint = Character.codePointAt(source, i)
            if (!isEmoji(codePoint)) {
                kept.appendCodePoint(codePoint)
            }
            // Advancing by charCount keeps surrogate pairs whole: 0x1F600 spans two chars, so i
            // moves by 2.
            i += Character.charCount(codePoint)
        }
        // Null makes the framework accept the input unchanged, which happens only when nothing was
        // removed.
        return if (kept.length == end - start) null else kept
    }

    private fun isEmoji(codePoint: Int) =
        codePoint in 0x1F000..0x1FAFF || codePoint in 0x2300..0x23FF || codePoint in 0x2600..0x27BF ||
            codePoint in 0x2B00..0x2BFF || codePoint == 0xFE0F || codePoint == 0x200D
}
