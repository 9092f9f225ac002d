/*
 * Shows the current time, refreshed once a second by a background thread that initThread starts
 * and onDestroy interrupts.
 */
package com.example.chatui

import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import java.text.SimpleDateFormat

class QRActivity : AppCompatActivity() {
    private var thread: Thread? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qractivity)
        supportActionBar?.hide()
        initThread()
        // Fills in the time right away instead of waiting for the first one-second tick.
        getCurrentTime()

        findViewById<ImageButton>(R.id.imageButton_back).setOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Interrupting wakes the sleep with InterruptedException, which ends the refresh loop.
        thread?.interrupt()
    }

    // 获取当前时间
    fun getCurrentTime() {
        // 获取当前时间
        val currentTime = System.currentTimeMillis()
        // 设置时间显示格式
        val dateFormat= SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // 格式化显示时间
        val strTime = dateFormat.format(currentTime)
        // 赋值在文本框
        findViewById<TextView>(R.id.timeTV).text = strTime
    }

    // 刷新时间子线程
    private fun initThread() {
        thread = Thread(Runnable {
            try {
                while (true) {
                    // 睡眠1000ms
                    Thread.sleep(1000)
                    // Views are updated on the main thread; the worker thread only sleeps and
                    // posts.
                    this@QRActivity.runOnUiThread {
                        getCurrentTime()
                    }
                }
            } catch (e:InterruptedException) {
                e.printStackTrace()
            }
        })
        thread?.start()
    }
}
