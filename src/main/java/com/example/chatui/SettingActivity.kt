/*
 * Runs the settings screen and keeps each choice in three places: fields on the activity, the
 * UserInfo holder, and string values saved through ShareUtil. initPage first restores the saved
 * values into the switches and radio buttons, then wires every control. The voice and mode choices
 * are saved only when the back button is pressed, while the two automatic-mode switches save at
 * once and switch each other off. Password and nickname changes are posted to the server with
 * OkHttp, and the views are updated from the callback on the main thread. A picked text file is
 * resolved or copied to a local path, checked for a recognized header, and returned to the caller
 * through setResult(101) before finish().
 */
package com.example.chatui

import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.chatui.http.Http
import com.example.chatui.userInfo.UserInfo
import com.example.chatui.util.RealPathFromUriUtils
import com.example.chatui.util.ShareUtil
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Results reach the launching activity with code 101 in two cases: extra back=1 when the screen is
 * left by the back button, or updataFile=1 plus filePath after a valid file has been picked.
 */
class SettingActivity : AppCompatActivity() {

    /**
     * Last toast shown by showTip, kept so that the next tip can cancel it instead of queuing
     * behind it.
     */
    private var mToast: Toast? = null

    // AI模式设置
    private var modeSD: Int = 10
    /**
     * Flags are held as the strings "true"/"false" because that is how they are stored through
     * ShareUtil and in UserInfo. The Int modeSD above uses 9 for the simple radio button and 10
     * for the deep one.
     */
    private var voiceFlag = "true"
    /**
     * getAnswerFlag and autoChatFlag are kept mutually exclusive by the switch handlers below:
     * turning either one on forces the other off.
     */
    private var getAnswerFlag = "false"
    private var autoChatFlag = "false"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        supportActionBar?.hide()
        // initPage must run after setContentView, since every step in it looks up views in the
        // inflated layout.
        initPage()
    }

    /**
     * 初始化页面
     */
    private fun initPage() {

        // Shows the nickname last saved locally. The nickname update below rewrites this value on
        // success.
        findViewById<TextView>(R.id.petNameText).text = ShareUtil.getString("petName",this)

        // Restoring runs before any listener is attached. For each stored key, only the exact
        // strings "true"/"false" change the field and the widget. A missing or any other value
        // leaves the field's default and the widget as the layout defines it.
        if (ShareUtil.getString("voiceFlag",this) != null) {
            val getVoiceFlag =
                ShareUtil.getString("voiceFlag",this)
            if (getVoiceFlag == "true") {
                voiceFlag = "true"
                findViewById<Switch>(R.id.voiceSwitch).isChecked = true
            } else if (getVoiceFlag == "false"){
                voiceFlag = "false"
                findViewById<Switch>(R.id.voiceSwitch).isChecked = false
            }
        }

        // m_modeSD is stored as text, so "9" and "10" are compared as strings here and turned back
        // into the Int field.
        if (ShareUtil.getString("m_modeSD", this) != null) {
            val getModeSD =
                ShareUtil.getString("m_modeSD",this)
            if (getModeSD == "9") {
                modeSD = 9
                findViewById<RadioButton>(R.id.deepRadio).isChecked = false
                findViewById<RadioButton>(R.id.simpleRadio).isChecked = true
            } else if (getModeSD == "10") {
                modeSD = 10
                findViewById<RadioButton>(R.id.deepRadio).isChecked = true
                findViewById<RadioButton>(R.id.simpleRadio).isChecked = false
            }
        }

        if (ShareUtil.getString("getAnswerFlag", this) != null) {
            val getGetAnswerFlag =
                ShareUtil.getString("getAnswerFlag",this)
            if (getGetAnswerFlag == "true") {
                getAnswerFlag = "true"
                findViewById<Switch>(R.id.autoGetAnswerSwitch).isChecked = true
            } else if (getGetAnswerFlag == "false") {
                getAnswerFlag = "false"
                findViewById<Switch>(R.id.autoGetAnswerSwitch).isChecked = false
            }
        }

        if (ShareUtil.getString("autoChatFlag", this) != null) {
            val getAutoChatFlag =
                ShareUtil.getString("autoChatFlag",this)
            if (getAutoChatFlag == "true") {
                autoChatFlag = "true"
                findViewById<Switch>(R.id.autoChatSwitch).isChecked = true
            } else if (getAutoChatFlag == "false") {
                autoChatFlag = "false"
                findViewById<Switch>(R.id.autoChatSwitch).isChecked = false
            }
        }

        // Both the row and its radio button select the simple mode. Clicking the row checks that
        // button itself and clears the deep one, so the pair acts as a single choice. modeSD is
        // written to UserInfo and storage only by the back button.
        findViewById<LinearLayout>(R.id.simpleView).setOnClickListener {
            val state = findViewById<RadioButton>(R.id.simpleRadio).isChecked
            if (state) {
                modeSD = 9
            } else if (!state) {
                modeSD = 9
                findViewById<RadioButton>(R.id.deepRadio).isChecked = false
                findViewById<RadioButton>(R.id.simpleRadio).isChecked = true
            }
        }

        // A RadioButton has already checked itself when its click listener runs, so only the other
        // button needs clearing here.
        findViewById<RadioButton>(R.id.simpleRadio).setOnClickListener {
            modeSD = 9
            findViewById<RadioButton>(R.id.deepRadio).isChecked = false
        }

        findViewById<LinearLayout>(R.id.deepView).setOnClickListener {
            val state = findViewById<RadioButton>(R.id.deepRadio).isChecked
            if (state) {
                modeSD = 10
            } else if (!state) {
                modeSD = 10
                findViewById<RadioButton>(R.id.simpleRadio).isChecked = false
                findViewById<RadioButton>(R.id.deepRadio).isChecked = true
            }
        }

        findViewById<RadioButton>(R.id.deepRadio).setOnClickListener {
            modeSD = 10
            findViewById<RadioButton>(R.id.simpleRadio).isChecked = false
        }

        // The row flips the switch by reading its current state and setting the opposite. Setting
        // isChecked in code does not fire the switch's own OnClickListener, so the field is
        // updated here directly. Voice is saved only on back.
        findViewById<LinearLayout>(R.id.voiceSet).setOnClickListener {
            val state = findViewById<Switch>(R.id.voiceSwitch).isChecked
            if (state) {
                voiceFlag = "false"
                findViewById<Switch>(R.id.voiceSwitch).isChecked = false
            } else if (!state) {
                voiceFlag = "true"
                findViewById<Switch>(R.id.voiceSwitch).isChecked = true
            }
        }

        // Android toggles a Switch before calling its click listener, so isChecked here is already
        // the new state. The handler mirrors that state into voiceFlag and sets the same value
        // again.
        findViewById<Switch>(R.id.voiceSwitch).setOnClickListener {
            val state = findViewById<Switch>(R.id.voiceSwitch).isChecked
            if (!state) {
                voiceFlag = "false"
                findViewById<Switch>(R.id.voiceSwitch).isChecked = false
            } else if (state) {
                voiceFlag = "true"
                findViewById<Switch>(R.id.voiceSwitch).isChecked = true
            }
        }

        // Unlike voice, this flag is written to UserInfo and ShareUtil on every change. Turning
        // auto-answer on also turns auto-chat off and saves that. For example, with auto-chat on,
        // tapping this row leaves getAnswerFlag "true" and autoChatFlag "false", both in memory
        // and in storage.
        findViewById<LinearLayout>(R.id.autoGetAnswer).setOnClickListener {
            val state = findViewById<Switch>(R.id.autoGetAnswerSwitch).isChecked
            if (state) {
                getAnswerFlag = "false"
                findViewById<Switch>(R.id.autoGetAnswerSwitch).isChecked = false
                // 同步
                UserInfo.getAnswerFlag = getAnswerFlag
                ShareUtil.putString("getAnswerFlag", UserInfo.getAnswerFlag, this)
            } else if (!state) {
                getAnswerFlag = "true"
                // 同步
                UserInfo.getAnswerFlag = getAnswerFlag
                ShareUtil.putString(
                    "getAnswerFlag",
                    UserInfo.getAnswerFlag,
                    this
                )

                // Clearing the other switch in code does not run its click listener. Its field,
                // UserInfo value and stored value therefore have to be set here explicitly.
                findViewById<Switch>(R.id.autoGetAnswerSwitch).isChecked = true
                autoChatFlag = "false"
                findViewById<Switch>(R.id.autoChatSwitch).isChecked = false
                // 同步
                UserInfo.autoChatFlag = autoChatFlag
                ShareUtil.putString("autoChatFlag", UserInfo.autoChatFlag, this)
            }
        }
        // Same effect as the row handler above. Because the switch has already toggled, the
        // branches test the opposite state to the row's.
        findViewById<Switch>(R.id.autoGetAnswerSwitch).setOnClickListener {
            val state = findViewById<Switch>(R.id.autoGetAnswerSwitch).isChecked
            if (!state) {
                getAnswerFlag = "false"
                findViewById<Switch>(R.id.autoGetAnswerSwitch).isChecked = false
                // 同步
                UserInfo.getAnswerFlag = getAnswerFlag
                ShareUtil.putString("getAnswerFlag", UserInfo.getAnswerFlag, this)
            } else if (state) {
                getAnswerFlag = "true"
                findViewById<Switch>(R.id.autoGetAnswerSwitch).isChecked = true
                // 同步
                UserInfo.getAnswerFlag = getAnswerFlag
                ShareUtil.putString(
                    "getAnswerFlag",
                    UserInfo.getAnswerFlag,
                    this
                )

                autoChatFlag = "false"
                findViewById<Switch>(R.id.autoChatSwitch).isChecked = false
                // 同步
                UserInfo.autoChatFlag = autoChatFlag
                ShareUtil.putString("autoChatFlag", UserInfo.autoChatFlag, this)
            }
        }

        // Mirrors the auto-answer handlers: enabling auto-chat saves it and forces auto-answer
        // off, while disabling it only saves the off state.
        findViewById<LinearLayout>(R.id.autoChat).setOnClickListener {
            val state = findViewById<Switch>(R.id.autoChatSwitch).isChecked
            if (state) {
                autoChatFlag = "false"
                findViewById<Switch>(R.id.autoChatSwitch).isChecked = false
                // 同步
                UserInfo.autoChatFlag = autoChatFlag
                ShareUtil.putString("autoChatFlag", UserInfo.autoChatFlag, this)
            } else if (!state) {
                autoChatFlag = "true"
                findViewById<Switch>(R.id.autoChatSwitch).isChecked = true
                // 同步
                UserInfo.autoChatFlag = autoChatFlag
                ShareUtil.putString("autoChatFlag", UserInfo.autoChatFlag, this)

                getAnswerFlag = "false"
                findViewById<Switch>(R.id.autoGetAnswerSwitch).isChecked = false
                // 同步
                UserInfo.getAnswerFlag = getAnswerFlag
                ShareUtil.putString(
                    "getAnswerFlag",
                    UserInfo.getAnswerFlag,
                    this
                )
            }
        }
        findViewById<Switch>(R.id.autoChatSwitch).setOnClickListener {
            val state = findViewById<Switch>(R.id.autoChatSwitch).isChecked
            if (!state) {
                autoChatFlag = "false"
                findViewById<Switch>(R.id.autoChatSwitch).isChecked = false
                // 同步
                UserInfo.autoChatFlag = autoChatFlag
                ShareUtil.putString("autoChatFlag", UserInfo.autoChatFlag, this)
            } else if (state) {
                autoChatFlag = "true"
                findViewById<Switch>(R.id.autoChatSwitch).isChecked = true
                // 同步
                UserInfo.autoChatFlag = autoChatFlag
                ShareUtil.putString("autoChatFlag", UserInfo.autoChatFlag, this)
                getAnswerFlag = "false"
                findViewById<Switch>(R.id.autoGetAnswerSwitch).isChecked = false
                // 同步
                UserInfo.getAnswerFlag = getAnswerFlag
                ShareUtil.putString(
                    "getAnswerFlag",
                    UserInfo.getAnswerFlag,
                    this
                )
            }
        }

        // 返回菜单
        findViewById<ImageButton>(R.id.imageButton_back).setOnClickListener {
            // 同步
            UserInfo.voiceSwitch = voiceFlag
            // The back button is the only place where voice and mode are pushed to UserInfo and
            // saved. Leaving the screen any other way, such as by logout, keeps whatever was
            // stored before.
            UserInfo.m_modeSD = modeSD
            UserInfo.getAnswerFlag = getAnswerFlag

            ShareUtil.putString("voiceFlag", UserInfo.voiceSwitch, this)
            ShareUtil.putString("m_modeSD", UserInfo.m_modeSD.toString(), this)
            ShareUtil.putString(
                "getAnswerFlag",
                UserInfo.getAnswerFlag,
                this
            )
            // autoChatFlag is saved from UserInfo rather than from the local field. The auto-chat
            // and auto-answer handlers set both to the same value whenever they change it.
            ShareUtil.putString("autoChatFlag", UserInfo.autoChatFlag, this)

            // Result code 101 with back=1 tells the launching activity that the screen was closed
            // normally, rather than with a file to upload.
            val intent = Intent()
            intent.putExtra("back","1")
            setResult(101,intent)
            finish()
        }

        // 修改密码
        findViewById<LinearLayout>(R.id.passwordBtn).setOnClickListener {
            // The panel counts as closed when its measured height is 0. The animator runs between
            // 0 and LayoutParams.WRAP_CONTENT, a layout constant rather than a pixel size, so the
            // last value leaves the panel either sized to its content or collapsed. With a 10 ms
            // duration the change is effectively immediate.
            val valueAnimator = if (findViewById<LinearLayout>(R.id.passwordView).height == 0) {
                ValueAnimator.ofInt(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            } else {
                ValueAnimator.ofInt(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    0
                )
            }
            valueAnimator.addUpdateListener {
                val currentValue = it.animatedValue as Int
                findViewById<LinearLayout>(R.id.passwordView).layoutParams.height = currentValue
                findViewById<LinearLayout>(R.id.passwordView).requestLayout()
            }
            valueAnimator.duration = 10L
            valueAnimator.start()
        }

        // 修改昵称
        findViewById<LinearLayout>(R.id.petNameBtn).setOnClickListener {
            // Same toggle for the nickname panel. The nickname success handler below calls this
            // row's click to close it again.
            val valueAnimator = if (findViewById<LinearLayout>(R.id.petNameView).height == 0) {
                ValueAnimator.ofInt(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            } else {
                ValueAnimator.ofInt(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    0
                )
            }
            valueAnimator.addUpdateListener {
                val currentValue = it.animatedValue as Int
                findViewById<LinearLayout>(R.id.petNameView).layoutParams.height = currentValue
                findViewById<LinearLayout>(R.id.petNameView).requestLayout()
            }
            valueAnimator.duration = 10L
            valueAnimator.start()
        }

        // 确认修改密码
        findViewById<LinearLayout>(R.id.updataPasswordBtn).setOnClickListener {

            // The button stays disabled until the request finishes or validation fails, so
            // repeated taps cannot send several requests. Every exit path below re-enables it.
            findViewById<LinearLayout>(R.id.updataPasswordBtn).isEnabled = false

            // Username, userID and originToken come from values saved earlier through ShareUtil.
            // The typed old and new passwords are sent exactly as entered.
            val userName = ShareUtil.getString("username",this)
            val userid = ShareUtil.getString("userID",this)
            val pwd = findViewById<EditText>(R.id.old_pwd).text.toString()
            val newPassword = findViewById<EditText>(R.id.new_pwd).text.toString()
            val orignToken = ShareUtil.getString("originToken", this)

            if (pwd.isEmpty()) {
                showTip("请输入您的密码")
                findViewById<LinearLayout>(R.id.updataPasswordBtn).isEnabled = true
                return@setOnClickListener
            }

            if (newPassword.isEmpty()) {
                showTip("请输入您的新密码")
                findViewById<LinearLayout>(R.id.updataPasswordBtn).isEnabled = true
                return@setOnClickListener
            }

            // A new client with a 10-second read timeout is built on each tap. The user id travels
            // in the query string, while name, token and both passwords go in the form body.
            val getHttp = Http()
            val requestBody: RequestBody = FormBody.Builder().add("userName", "$userName").add("token", "$orignToken")
                .add("pwd", pwd).add("newPassword", newPassword).build()

            val client = OkHttpClient.Builder().readTimeout(10L, TimeUnit.SECONDS).build()
            val request = Request.Builder()
                .url("http://"+getHttp.domain+":"+getHttp.domainPort+"/web/userInfo/modifyClientPwd?id=$userid")
                .post(requestBody)
                .build()

            val call = client.newCall(request)
            // enqueue runs the callbacks on an OkHttp background thread, so every view change
            // below is wrapped in runOnUiThread.
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, ioex: IOException) {    // 异步请求失败
                    println("Failed.")
                    println(ioex.stackTrace.toString())
                    runOnUiThread {
                        findViewById<LinearLayout>(R.id.updataPasswordBtn).isEnabled = true
                    }
                }
                override fun onResponse(call: Call, response: Response) {  // 异步请求成功后回调
                    println("Success.")
                    // A body that is not valid JSON becomes an empty object. optInt then yields 0
                    // and optString the built-in fallback message, which leads to the else branch
                    // below.
                    val result : String  = response.body?.string()!!
                    val jsonObject = try { JSONObject(result) } catch (e: JSONException) { JSONObject() }
                    val retCode = jsonObject.optInt("retCode")
                    val retMsg = jsonObject.optString("retMsg", "服务器出现故障")
                    // 303 and any other code are handled the same way: the server message is shown
                    // and the button is re-enabled.
                    when (retCode){
                        200 -> {
                            runOnUiThread {  // UI相关的在主线程中运行
                                showTip(retMsg)
                                // The panel is open at this point, so clicking its row collapses
                                // it before the fields are cleared.
                                findViewById<LinearLayout>(R.id.passwordBtn).callOnClick()
                                findViewById<EditText>(R.id.old_pwd).setText("")
                                findViewById<EditText>(R.id.new_pwd).setText("")
                                findViewById<LinearLayout>(R.id.updataPasswordBtn).isEnabled = true
                            }
                        }
                        303 -> {
                            runOnUiThread {
                                showTip(retMsg)
                                findViewById<LinearLayout>(R.id.updataPasswordBtn).isEnabled = true
                            }
                        }
                        else -> {
                            runOnUiThread {
                                showTip(retMsg)
                                findViewById<LinearLayout>(R.id.updataPasswordBtn).isEnabled = true
                            }
                        }
                    }
                }
            })
        }

        // 确认修改昵称
        findViewById<LinearLayout>(R.id.updataPetNameBtn).setOnClickListener {

            // Same disable-until-done pattern as the password button.
            findViewById<LinearLayout>(R.id.updataPetNameBtn).isEnabled = false

            val userid = ShareUtil.getString("userID",this)
            val petName = findViewById<EditText>(R.id.new_petName).text.toString()
            val orignToken = ShareUtil.getString("originToken", this)

            if (petName.isEmpty()) {
                showTip("请输入要修改的用户名")
                findViewById<LinearLayout>(R.id.updataPetNameBtn).isEnabled = true
                return@setOnClickListener
            }

            val getHttp = Http()
            // Only the token goes in the body. The new nickname is URL-encoded as UTF-8 into the
            // query string along with the user id, so spaces and non-ASCII characters survive; for
            // example, a space becomes +.
            val requestBody: RequestBody = FormBody.Builder().add("token", "$orignToken").build()

            val client = OkHttpClient.Builder().readTimeout(10L, TimeUnit.SECONDS).build()
            val request = Request.Builder()
                .url("http://"+getHttp.domain+":"+getHttp.domainPort+"/web/userInfo/modifyClientName?petName=${URLEncoder.encode(petName, "UTF-8")}&id=$userid")
                .post(requestBody)
                .build()

            val call = client.newCall(request)
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, ioex: IOException) {    // 异步请求失败
                    println("Failed.")
                    println(ioex.stackTrace.toString())
                    runOnUiThread {
                        findViewById<LinearLayout>(R.id.updataPetNameBtn).isEnabled = true
                    }
                }
                override fun onResponse(call: Call, response: Response) {  // 异步请求成功后回调
                    println("Success.")
                    val result : String  = response.body?.string()!!
                    val jsonObject = try { JSONObject(result) } catch (e: JSONException) { JSONObject() }
                    val retCode = jsonObject.optInt("retCode")
                    val retMsg = jsonObject.optString("retMsg", "服务器出现故障")
                    when (retCode){
                        200 -> {
                            runOnUiThread {  // UI相关的在主线程中运行
                                showTip(retMsg)
                                findViewById<LinearLayout>(R.id.petNameBtn).callOnClick()
                                findViewById<EditText>(R.id.new_petName).setText("")
                                // 赋值
                                findViewById<TextView>(R.id.petNameText).text = petName
                                // The label and the saved petName take the value that was sent,
                                // not anything from the response. initPage shows this saved value
                                // on the next visit.
                                ShareUtil.putString("petName",petName,this@SettingActivity)
                                findViewById<LinearLayout>(R.id.updataPetNameBtn).isEnabled = true
                            }
                        }
                        303 -> {
                            runOnUiThread {
                                showTip(retMsg)
                                findViewById<LinearLayout>(R.id.updataPetNameBtn).isEnabled = true
                            }
                        }
                        else -> {
                            runOnUiThread {
                                showTip(retMsg)
                                findViewById<LinearLayout>(R.id.updataPetNameBtn).isEnabled = true
                            }
                        }
                    }
                }
            })
        }

        // 退出登陆
        findViewById<LinearLayout>(R.id.logoutBtn).setOnClickListener {
            // Only the in-memory auto flags are reset here; their stored values stay as they were.
            // LoginActivity receives logout=1, then the activity held in UserInfo.mActivity, if
            // any, and this one are finished.
            UserInfo.autoChatFlag = "false"
            UserInfo.getAnswerFlag = "false"
            val intent = Intent(this, LoginActivity::class.java)
            intent.putExtra("logout", "1")
            startActivity(intent)
            UserInfo.mActivity?.finish()
            finish()
        }

        // 撤销账户
        findViewById<LinearLayout>(R.id.deleteBtn).setOnClickListener {
            // Shows the account-deletion text from the bundled asset in a dialog. Nothing is sent
            // to the server from this handler.
            showDelDialog("deleteAccount.txt")
        }

        // 上传自定义问答
        findViewById<LinearLayout>(R.id.openFile).setOnClickListener {
            // Picking a question file is refused while either automatic mode is on, so the user
            // must switch it off first. The click already runs on the main thread, so
            // runOnUiThread shows the toast immediately.
            if (findViewById<Switch>(R.id.autoGetAnswerSwitch).isChecked) {
                runOnUiThread { showTip("请先关闭自动出题") }
                return@setOnClickListener
            }
            if (findViewById<Switch>(R.id.autoChatSwitch).isChecked) {
                runOnUiThread { showTip("请先关闭自动对话") }
                return@setOnClickListener
            }
            // The picker is limited to text/plain, and its request code 1 is the one
            // onActivityResult checks for.
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "text/plain"
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            startActivityForResult(intent, 1)
        }

        // 更换形象
        findViewById<LinearLayout>(R.id.setImg).setOnClickListener {
            // Opens the image screen without waiting for a result.
            val intent = Intent(this, ChangeImgActivity::class.java)
            startActivity(intent)
        }

    }

    // 读取到字符串
    fun initAssets(fileName : String?) : String?{
        // Reads an asset fully into a String through getString, and use closes the asset stream
        // even when reading fails. An IOException, such as a missing asset, yields null. fileName
        // must be non-null, because the !! throws otherwise.
        var result : String?
        try {
            val assetManager = assets
            result = assetManager.open(fileName!!).use { getString(it) }
        } catch (e: IOException) {
            e.printStackTrace()
            result = null;
        }
        return result
    }

    // 读取文件内容
    fun getString(inputStream : InputStream) : String{
        // Decodes the stream as UTF-8 line by line and adds \n after every line, so line endings
        // are normalized and a non-empty result always ends with \n. For example, "a\r\nb" gives
        // "a\nb\n", and an empty stream gives "". A read error stops reading and returns what was
        // gathered so far. The stream is left open for the caller to close.
        var inputStreamReader : InputStreamReader? = null
        try {
            inputStreamReader = InputStreamReader(inputStream, "UTF-8")
        } catch (e1 : UnsupportedEncodingException) {
            e1.printStackTrace()
        }
        val reader = BufferedReader(inputStreamReader!!)
        var line : String? = ""
        val result = StringBuffer("")
        try {
            while ((reader.readLine().also { line = it }) != null) {
                result.append(line!!)
                result.append("\n")
            }
        } catch (e : IOException) {
            e.printStackTrace()
        }
        return result.toString()
    }

    /*
展示协议对话框
 */
    private fun showDelDialog(privacyFileName : String) {
        // 加载自定义view
        val inflater = LayoutInflater.from(this)
        // Reuses the privacy dialog layout: the title and body are replaced, the disagree button
        // is hidden, and the agree button only dismisses the dialog.
        val view : View = inflater.inflate(R.layout.dialog_privacy_show, null)
        val dialogTitle : TextView = view.findViewById(R.id.tv_title)
        dialogTitle.text = "注销账户"
        val dialogTextView : TextView = view.findViewById(R.id.tv_content)
        dialogTextView.text = initAssets(privacyFileName)
        val dialogBtn : Button = view.findViewById(R.id.btn_agree)
        val dialogBtnDisagree : Button = view.findViewById(R.id.btn_disagree)
        dialogBtnDisagree.visibility = View.GONE
        dialogBtnDisagree.text = "好的"
        dialogBtn.setTextColor(Color.WHITE)

        // setCancelable(false) stops the back key and outside taps from closing the dialog, so
        // only the agree button closes it.
        val dialog = AlertDialog.Builder(this)
            .setCancelable(false)
            .setView(view)
            .show()

        dialogBtn.setOnClickListener {
            dialog.dismiss()
        }
        // The size is computed from the display after show(): 4/5 of the width and half the
        // height, in integer pixels, so 1080×2340 gives 864×1170. The transparent window
        // background lets the custom view's own background show.
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val dialogWindow: Window = dialog.getWindow()!!
        val lp: WindowManager.LayoutParams = dialogWindow.getAttributes()
        lp.width = dm.widthPixels * 4 / 5 //宽高可设置具体大小
        lp.height = dm.heightPixels * 1 / 2
        dialog.getWindow()?.setAttributes(lp)
        dialog.getWindow()?.setBackgroundDrawableResource(android.R.color.transparent)

    }

    /**
     * 添加自定义问答
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only a successful pick for request code 1. A cancelled picker or a missing URI
        // does nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // 取得选择的文件URI
                val uri = data?.data
                if (uri != null) {
                    var filePath : String?
                    if (uri.scheme == ContentResolver.SCHEME_FILE) {
                        filePath = uri.path
                    } else {
                        var path = uri.toString()
                        if (path.contains("bugreport")){
                            runOnUiThread {
                                showTip("请选择正确的文件")
                            }
                            return
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            filePath = this.getFilePathFromURI(this, uri)
                        } else {
                            filePath = RealPathFromUriUtils.getRealPathFromUri(this, uri)
                        }
                    }
                    // readTxtFile returns [status, message]. On "error" the message is shown and
                    // the screen stays open.
                    val result = readTxtFile(filePath)
                    if (result == null || result[0] == "error"){
                        runOnUiThread {
                            result?.get(1)?.let { showTip(it) }
                        }
                        return
                    }else{
                        // The path handed back is the one just checked, which on N and later is
                        // the private copy in filesDir. The screen then closes with code 101.
                        val intent = Intent()
                        intent.putExtra("updataFile","1")
                        intent.putExtra("filePath",filePath)
                        setResult(101,intent)
                        finish()
                        return
                    }
                }
            }
        }
    }

    /**
     * Returns a two-element list: status, then message. The whole file is read at once. Any read
     * failure, such as a missing or unreadable file, gives the same path error as a null path. The
     * BufferedReader and FileReader are closed in finally before any value is returned.
     */
    fun readTxtFile(filePath: String?): List<String>? {
        if (filePath == null) {
            return listOf("error","路径发生错误，上传失败")
        }
        val file = File(filePath)
        var reader: BufferedReader? = null
        var fileReader: FileReader? = null
        var fileContent: String? = ""
        try {
            fileReader = FileReader(file)
            reader = BufferedReader(fileReader) // 创建BufferedReader对象来读取文本文件
            // 可以选择逐行读取或整体读取文本文件的内容，这里整体读取文件内容
            fileContent = reader.readText()
        } catch (e: Exception) {
            e.printStackTrace()
            return listOf("error","路径发生错误，上传失败")
        } finally {
            // 关闭文件流
            reader?.close()
            fileReader?.close()
        }
        // The format check looks only at the start of the text. Either the first 50 characters
        // contain master followed by a full-width or ASCII colon, or the first 20 characters
        // contain --learn. For example, "--learn\nq..." passes and "hello" fails; an empty file
        // gets its own message.
        if (fileContent != "") {
            if (fileContent?.take(50)?.contains("master：") == true || fileContent?.take(50)?.contains("master:") == true || fileContent?.take(20)?.contains("--learn") == true) {
                return listOf("succeed","文件格式检查正确")
            } else {
                return listOf("error","文本格式错误，请检查格式")
            }
        }else{
            return listOf("error","上传文件内容为空")
        }
    }

    // 根据URI获取文件路径
    private fun getFilePathFromURI(context: Context, contentUri: Uri): String? {
        //copy file and send new file path
        val fileName = getFileName(contentUri)
        // getFileName always adds a timestamp prefix, so for a URI with a path the name is never
        // empty here. If the name holds an ASCII or full-width colon, only the text between the
        // first colon and any second one is kept, which also drops the timestamp. For example,
        // "12345raw:qa.txt" becomes "qa.txt".
        if (!TextUtils.isEmpty(fileName)) {
            // 文件名含冒号时只取冒号后的部分
            var name = fileName.toString()
            if (name.contains(":")) {
                name = name.split(":")[1]
            } else if (name.contains("：")) {
                name = name.split("：")[1]
            }
            // The copy is written directly in filesDir under that name, and FileOutputStream
            // replaces any existing file of the same name. The path is returned even if copying
            // failed, in which case readTxtFile reports the path error.
            val copyFile = File(context.filesDir.toString() + File.separator + name)
            copyFile(context, contentUri, copyFile)
            return copyFile.absolutePath
        }
        return null
    }

    // 获取文件名称
    private fun getFileName(uri: Uri?): String? {
        // Takes the last path segment and prefixes the current time in milliseconds, so path
        // "/document/raw:qa.txt" at time 12345 gives "12345raw:qa.txt". With no slash the segment
        // stays null and the result ends in "null". A URI without a path throws at the !! that
        // follows.
        if (uri == null) return null
        var fileName: String? = null
        val path = uri.path
        val cut = path!!.lastIndexOf('/')
        if (cut != -1) {
            fileName = path.substring(cut + 1)
        }
        return System.currentTimeMillis().toString() + fileName
    }

    // 拷贝文件
    private fun copyFile(context: Context, srcUri: Uri, dstFile: File) {
        // A null stream from the resolver returns without creating the file. On any error the
        // partial copy is deleted, so no truncated file is left behind. copyStream already closes
        // both streams, so the close calls after it repeat that step.
        try {
            val inputStream = context.contentResolver.openInputStream(srcUri) ?: return
            val outputStream: OutputStream = FileOutputStream(dstFile)
            copyStream(inputStream, outputStream)
            inputStream.close()
            outputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
            dstFile.delete()
        }
    }

    // 拷贝流
    @Throws(IOException::class)
    private fun copyStream(input: InputStream, output: OutputStream): Int {
        // Copies in 2048-byte chunks and returns the byte total; for example, 5000 bytes are read
        // as 2048 + 2048 + 904. Both wrappers are closed in finally, which also closes the streams
        // passed in. Errors on close are ignored, so a failing close never replaces the result or
        // an earlier exception.
        val buffer = ByteArray(2048)
        val bufferedInput = BufferedInputStream(input, 2048)
        val out = BufferedOutputStream(output, 2048)
        var count = 0
        var n = 0
        try {
            while (bufferedInput.read(buffer, 0, 2048).also { n = it } != -1) {
                out.write(buffer, 0, n)
                count += n
            }
            out.flush()
        } finally {
            try {
                out.close()
            } catch (e: IOException) {
                // 忽略关闭异常
            }
            try {
                bufferedInput.close()
            } catch (e: IOException) {
                // 忽略关闭异常
            }
        }
        return count
    }

    /*
    toast
     */
    fun showTip(show: String) {
        // Cancelling the previous toast first makes a new tip replace the old one at once instead
        // of waiting behind it. The toast is built on the application context.
        if (mToast != null) mToast!!.cancel()
        mToast = Toast.makeText(applicationContext, show, Toast.LENGTH_SHORT)
        if (mToast != null) mToast!!.show()
    }
}
