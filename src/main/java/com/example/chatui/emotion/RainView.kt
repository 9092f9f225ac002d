/*
 * Draws a three-second rain of one bitmap. start adds 20 drops with random position and speed, a
 * ValueAnimator moves progress from 0 to 1, and each update redraws. setBitmap must be called
 * first, or onDraw returns without drawing.
 */
package com.example.chatui.emotion

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import kotlin.random.Random

/**
 * 表情雨：表情图片从顶部落到底部
 */
class RainView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var bitmap: Bitmap? = null
    private val drops = ArrayList<FloatArray>()     // 每个表情：x，起始y，速度
    /**
     * Starts at 1 so nothing is drawn until start runs.
     */
    private var progress = 1f
    private var animator: ValueAnimator? = null

    // 设置表情图片（assets路径）
    fun setBitmap(path: String) {
        bitmap = context.assets.open(path).use { BitmapFactory.decodeStream(it) }
    }

    // 开始下落，clear为true时先清除正在下落的表情
    fun start(clear: Boolean) {
        if (clear) {
            animator?.cancel()
            drops.clear()
        }
        repeat(DROP_COUNT) {
            // x lies in [0, width), starting y in (-height, 0] above the view, and speed in [0.5,
            // 1.5).
            drops.add(floatArrayOf(Random.nextFloat() * width, -Random.nextFloat() * height, 0.5f + Random.nextFloat()))
        }
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = DURATION
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bmp = bitmap ?: return
        if (progress >= 1f) {
            return
        }
        for (drop in drops) {
            // Example: with height 1000, speed 1 and start -500, progress 0.5 draws the top edge
            // at 500.
            canvas.drawBitmap(bmp, drop[0], drop[1] + drop[2] * progress * height * 2, null)
        }
    }

    companion object {
        private const val DROP_COUNT = 20
        private const val DURATION = 3000L
    }
}
