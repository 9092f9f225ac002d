/*
 * Shows the signed-in user's points, own invite code and inviter, and lets the user submit an
 * inviter code. onCreate wires the buttons and calls getPoint, which posts the user id to the
 * invite server's getUserInfo endpoint and fills the views from the reply. The submit button posts
 * the entered code to registUser. Both requests go through OkHttp's enqueue, so replies arrive off
 * the main thread and each view change is wrapped in runOnUiThread. The submit button stays
 * disabled while its request is outstanding, and showTip keeps one toast at a time through the
 * shared mToast field.
 */
package com.example.chatui

import android.animation.ValueAnimator
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.example.chatui.http.Http
import com.example.chatui.userInfo.UserInfo

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

// 用户积分界面
class PointsActivity : AppCompatActivity() {

    /**
     * Holds the last toast shown; showTip cancels it before showing the next, so tips replace each
     * other instead of queuing.
     */
    private var mToast : Toast? = null  // 提示框

    // 初始化
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_points)
        supportActionBar?.hide()

        // 初始化数据
        getPoint()

        findViewById<ImageButton>(R.id.imageButton_back).setOnClickListener {
            // 返回聊天界面
            val intent = Intent()
            // Result code 101 with the back extra tells the calling screen that this one was
            // closed by the back button.
            intent.putExtra("back", "1")
            setResult(101, intent)
            finish()
        }

        findViewById<LinearLayout>(R.id.inviteCodeBtn).setOnClickListener {
            // 邀请码按钮
            var valueAnimator: ValueAnimator
            // A measured height of 0 means the invite panel is collapsed, so the animation runs
            // towards WRAP_CONTENT; otherwise it collapses the panel to 0.
            if (findViewById<LinearLayout>(R.id.inviteCodeView).height == 0) {
                // 原来为隐藏
                valueAnimator = ValueAnimator.ofInt(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                valueAnimator = ValueAnimator.ofInt(ViewGroup.LayoutParams.WRAP_CONTENT, 0)
            }

            valueAnimator.addUpdateListener {
                // 动画监听
                val currentValue = it.animatedValue as Int     // 获取当前值
                // The last update assigns the animator's end value, so the panel ends at
                // WRAP_CONTENT (expanded) or 0 (collapsed); requestLayout makes the new height
                // take effect.
                findViewById<LinearLayout>(R.id.inviteCodeView).layoutParams.height = currentValue
                findViewById<LinearLayout>(R.id.inviteCodeView).requestLayout()
            }
            // A 10 ms duration makes the toggle nearly instant.
            valueAnimator.duration = 10
            valueAnimator.start()

        }

        findViewById<LinearLayout>(R.id.updataInviteCodeBtn).setOnClickListener {
            // 提交按钮
            findViewById<LinearLayout>(R.id.updataInviteCodeBtn).isEnabled = false
            // The button was just disabled to block repeat submits; every exit path below
            // re-enables it.
            val new_inv = findViewById<EditText>(R.id.new_inviteCode).text.toString()
            // Empty input stops here with a tip and re-enables the button without sending
            // anything.
            if (new_inv.length == 0) {
                showTip("请输入要提交的邀请码")
                findViewById<LinearLayout>(R.id.updataInviteCodeBtn).isEnabled = true
                return@setOnClickListener
            }

            // 数据包准备
            val jsonObj = JSONObject()
            jsonObj.put("userNameId", UserInfo.username)
            // Non-numeric input is sent as 0: "12a" becomes 0L, while "12345" becomes 12345L.
            jsonObj.put("invitationCode", new_inv.toLongOrNull() ?: 0L)
            val jsonStr = jsonObj.toString()

            val JSON = "application/json".toMediaType()
            val http_body = jsonStr.toRequestBody(JSON)   // 数据包

            // http请求
            val httpHandler = Http()
            // A new client is built on each tap, with a 10-second read timeout.
            val client = OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .build()

            val request = Request.Builder()
                .url("http://" + httpHandler.inviteDomain + ":" + httpHandler.invitePort + "/registUser")
                .post(http_body)
                .build()

            // enqueue returns at once; the callbacks run on an OkHttp worker thread, so each view
            // change is posted with runOnUiThread.
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    System.out.println("Failed.")
                    System.out.println(e.stackTrace.toString())

                    // A failed request only re-enables the button and shows no tip.
                    this@PointsActivity.runOnUiThread {
                        findViewById<LinearLayout>(R.id.updataInviteCodeBtn).isEnabled = true
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    System.out.println("Success.")

                    val strRes = response.body?.string()
                    // A body that is not JSON becomes an empty object, so optInt returns 0 and the
                    // else branch runs.
                    val jsonRes = try { JSONObject(strRes!!) } catch (e: JSONException) { JSONObject() }
                    val retCode = jsonRes.optInt("retCode")   // 状态码
                    when (retCode) {
                        200 -> { // 注册成功
                            this@PointsActivity.runOnUiThread {
                                showTip("注册成功")
                                // This reuses the toggle listener; the panel is showing at this
                                // point, so its non-zero height makes the click collapse it.
                                findViewById<LinearLayout>(R.id.inviteCodeBtn).callOnClick()
                                findViewById<EditText>(R.id.new_inviteCode).setText("")
                                // 允许提交
                                findViewById<LinearLayout>(R.id.updataInviteCodeBtn).isEnabled = true
                            }
                        }

                        // Code 303, like every other non-200 code, only re-enables the button and
                        // shows no tip.
                        303 -> {
                            this@PointsActivity.runOnUiThread {
                                // 允许提交
                                findViewById<LinearLayout>(R.id.updataInviteCodeBtn).isEnabled = true
                            }
                        }
                        else -> {
                            // 允许提交
                            this@PointsActivity.runOnUiThread {
                                findViewById<LinearLayout>(R.id.updataInviteCodeBtn).isEnabled = true
                            }
                        }
                    }

                }
            })
        }

        // Copies the text of myInviteCodeText, which getPoint fills with the user's own
        // registerCode; before that reply arrives, it copies whatever text the layout holds.
        findViewById<LinearLayout>(R.id.copyInviteCode).setOnClickListener {
            // 复制按钮
            val cmb = this.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val invCode = findViewById<TextView>(R.id.myInviteCodeText).text.toString()

            cmb.setPrimaryClip(ClipData.newPlainText("", invCode))
            showTip("复制成功")
        }
    }

    // 获取剩余积分
    private fun getPoint() {
        // 数据包准备
        val jsonObj = JSONObject()
        // Sends only the user id; a 200 reply carries points, registerCode and invitationCode.
        jsonObj.put("userNameId", UserInfo.username)
        val jsonStr = jsonObj.toString()

        val JSON = "application/json".toMediaType()
        val http_body = jsonStr.toRequestBody(JSON)   // 数据包

        // http请求
        val httpHandler = Http()
        val client = OkHttpClient.Builder()
                     .readTimeout(10, TimeUnit.SECONDS)
                     .build()

        val request = Request.Builder()
                      .url("http://" + httpHandler.inviteDomain + ":" + httpHandler.invitePort + "/getUserInfo")
                      .post(http_body)
                      .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                System.out.println("Failed.")
                System.out.println(e.stackTrace.toString())
                // Unlike the submit call, a failed load tells the user.
                this@PointsActivity.runOnUiThread {
                    showTip("连接服务器失败")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                System.out.println("Success.")

                val strRes = response.body?.string()
                val jsonRes = try { JSONObject(strRes!!) } catch (e: JSONException) { JSONObject() }
                val retCode = jsonRes.optInt("retCode")   // 状态码
                when (retCode) {
                    200 -> { // 获取成功
                        // On code 200 these three keys are read with getInt and getLong, which
                        // need them present and numeric.
                        val points = jsonRes.getInt("points")               // 积分余额
                        val registerCode = jsonRes.getLong("registerCode")  // 自身邀请码
                        val invitationCode = jsonRes.getLong("invitationCode")  // 邀请人邀请码

                        this@PointsActivity.runOnUiThread {
                            findViewById<TextView>(R.id.pointText).text = "当前积分:${points}"
                            findViewById<TextView>(R.id.inviteCodeText).text = "我的邀请人:${invitationCode}"
                            // Once the info loads, the code entry field and submit button are
                            // hidden and the inviter text is shown, so this screen offers no new
                            // submission after a successful load.
                            findViewById<EditText>(R.id.new_inviteCode).visibility= View.GONE
                            findViewById<TextView>(R.id.inviteCodeText).visibility= View.VISIBLE
                            findViewById<LinearLayout>(R.id.updataInviteCodeBtn).visibility = View.GONE
                            findViewById<TextView>(R.id.myInviteCodeText).text = registerCode.toString()

                        }
                    }

                    // Code 303 and any other code leave the views as the layout set them.
                    303 -> {
                        this@PointsActivity.runOnUiThread {
                        }
                    }
                    else -> {
                        this@PointsActivity.runOnUiThread {

                        }
                    }
                }

            }
        })
    }

    // 显示提示框
    fun showTip(tip: String) {
        mToast?.cancel()
        mToast = Toast.makeText(applicationContext, tip, Toast.LENGTH_SHORT)
        mToast?.show()
    }
}
