/*
 * Lets the user send fixed commands to a robot. Each action row builds a Message with what=1, a
 * data string and a mode, and posts it to handler. The handler checks the connection switch and,
 * if it is on, passes the mode and data to Http.sendMsgToRobot. The switch state is mirrored into
 * UserInfo.tpRobot as the string "true" or "false", and is read back from there when the screen
 * opens. In the rows shown, mode 1 carries an action and mode 2 a destination.
 */
package com.example.chatui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.example.chatui.http.Http
import com.example.chatui.userInfo.UserInfo

// 机器人控制界面
class RobotControlActivity : AppCompatActivity() {

    private var mToast : Toast? = null  // 提示框
    /**
     * One Http instance is shared by every command sent from this screen.
     */
    val http = Http()                   // 控制请求
    // 响应处理器
    val handler = object : Handler() {
        // Handler() with no looper binds to the thread that creates the activity, so these
        // messages are handled on the main thread and may read views directly.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Only messages with what == 1 are handled; others are ignored.
            if (msg.what == 1) {
                // 连接开关判断
                if (!findViewById<Switch>(R.id.tpAutoBotSwitch).isChecked) {
                    runOnUiThread { showTip("请打开连接开关") }
                    return
                }

                // 获取信息
                val data = msg.data
                val msg_data = data?.get("data").toString()
                // The mode was stored with putInt, so going through toString and toInt gives back
                // 1 or 2.
                val msg_mode = data?.get("mode").toString().toInt()

                runOnUiThread { showTip("正在发送指令") }

                // 发送请求
                http.sendMsgToRobot(msg_mode, msg_data)
            }
        }
    }

    // 初始化
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_robot_control)
        supportActionBar?.hide()

        // 初始化参数
        if (UserInfo.tpRobot == "true") {
            // Restores the switch from UserInfo.tpRobot; any value other than "true" leaves the
            // layout default. The listener is not attached yet, so this shows no tip.
            findViewById<Switch>(R.id.tpAutoBotSwitch).isChecked = true
        }

        // 返回
        findViewById<ImageButton>(R.id.imageButton_back).setOnClickListener {
            val intent = Intent()
            intent.putExtra("back", "1")
            // Result code 102 with the back extra reports a back-button exit to the caller.
            setResult(102, intent)
            finish()
        }

        // 开关组合
        findViewById<LinearLayout>(R.id.tpAutoBot).setOnClickListener{
            // Tapping the row flips the switch, which fires the checked-change listener below and
            // so also updates UserInfo.tpRobot.
            val isCheck = findViewById<Switch>(R.id.tpAutoBotSwitch).isChecked
            if (isCheck) {
                findViewById<Switch>(R.id.tpAutoBotSwitch).isChecked = false
            } else if (!isCheck) {
                findViewById<Switch>(R.id.tpAutoBotSwitch).isChecked = true
            }
        }

        // 开关监听
        findViewById<Switch>(R.id.tpAutoBotSwitch).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                runOnUiThread { showTip("开启") }
                UserInfo.tpRobot = "true"
            } else {
                runOnUiThread { showTip("关闭") }
                UserInfo.tpRobot = "false"
            }
        }

        // 跳舞
        findViewById<LinearLayout>(R.id.dance).setOnClickListener {
            // Action commands use mode 1.
            val msg = Message.obtain()
            msg.what = 1
            val bundle = Bundle()
            bundle.putString("data", "跳舞")
            bundle.putInt("mode", 1)
            msg.data = bundle
            handler.sendMessage(msg)
        }

        // 弹吉他
        findViewById<LinearLayout>(R.id.guitar).setOnClickListener {
            val msg = Message.obtain()
            msg.what = 1
            val bundle = Bundle()
            bundle.putString("data", "弹吉他")
            bundle.putInt("mode", 1)
            msg.data = bundle
            handler.sendMessage(msg)
        }

        // 打高尔夫
        findViewById<LinearLayout>(R.id.golf).setOnClickListener {
            val msg = Message.obtain()
            msg.what = 1
            val bundle = Bundle()
            bundle.putString("data", "打高尔夫")
            bundle.putInt("mode", 1)
            msg.data = bundle
            handler.sendMessage(msg)
        }

        // 握手
        findViewById<LinearLayout>(R.id.shake).setOnClickListener {
            val msg = Message.obtain()
            msg.what = 1
            val bundle = Bundle()
            bundle.putString("data", "握手")
            bundle.putInt("mode", 1)
            msg.data = bundle
            handler.sendMessage(msg)
        }

        // 去512
        findViewById<LinearLayout>(R.id.to512).setOnClickListener {
            // Movement targets use mode 2.
            val msg = Message.obtain()
            msg.what = 1
            val bundle = Bundle()
            bundle.putString("data", "512办公室")
            bundle.putInt("mode", 2)
            msg.data = bundle
            handler.sendMessage(msg)
        }

        // 去会议室
        findViewById<LinearLayout>(R.id.toMeeting).setOnClickListener {
            val msg = Message.obtain()
            msg.what = 1
            val bundle = Bundle()
            bundle.putString("data", "会议室")
            bundle.putInt("mode", 2)
            msg.data = bundle
            handler.sendMessage(msg)
        }
    }

    // 显示提示框
    private fun showTip(tip: String) {
        mToast?.cancel()
        mToast = Toast.makeText(applicationContext, tip, Toast.LENGTH_SHORT)
        mToast?.show()
    }

}
