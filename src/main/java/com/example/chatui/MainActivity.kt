/*
 * Runs a chat screen. Typed text or speech-recognizer output is appended to msgList, shown through
 * a RecyclerView adapter, and sent to a chat server. Because httpMode is fixed at 1,
 * sendMsgToAiServer always takes the HTTP path into postOpenPlatform. Replies arrive on OkHttp
 * callback threads and are posted to the UI thread, where they are appended to the list,
 * optionally spoken by AliTts, and stripped of emoji markers by checkMark, which also triggers an
 * animation. sendMsgToAiServer also runs a small teaching dialogue held in answerLastMsg. A batch
 * mode reads a text file and sends its entries one at a time, tracking them through updataSize,
 * updataStatus and failedUpdate. Many follow-up steps are handed to MainActivityHandler as numeric
 * message codes, so these shared fields are read and written across threads.
 */
package com.example.chatui

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.InputFilter
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.example.chatui.WebIATWS.WebRTASR
import com.example.chatui.base64kit.Base64Kit
import com.example.chatui.emotion.EmojiRainPlay
import com.example.chatui.emotion.RainView
import com.example.chatui.http.Http
import com.example.chatui.http.WebSocketClient
import com.example.chatui.userInfo.UserInfo
import com.example.chatui.util.IndirectClass
import com.example.chatui.util.JsonParser
import com.example.chatui.util.ShareUtil
import com.example.chatui.util.UserHelp
import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.iflytek.cloud.SpeechUtility

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import kotlin.io.readText
import kotlin.math.abs
import kotlin.system.exitProcess

import mit.alibaba.nuidemo.AliTtsConfig
import mit.alibaba.nuidemo.AliTtsKit
import mit.alibaba.nuidemo.token.AccessToken
import mit.alibaba.nuidemo.token.ResToken

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import okio.ByteString.Companion.encodeUtf8

import org.json.JSONException
import org.json.JSONObject

/**
 * Owns the chat list, the voice panel animations, recording, token handling and the batch upload
 * loop; every list change is made on the UI thread and followed by notifyItemInserted and a scroll
 * to the last row.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Log tag taken from the runtime class name, used by the recognizer listeners and setParam.
     */
    private val TAG: String = this::class.java.simpleName
    /**
     * Assigned in initPage; stays null before that, so playRainView reaches it only through safe
     * calls.
     */
    private var rainView: RainView? = null
    /**
     * The same list instance is handed to every MsgAdapter created here, including the one built
     * in refreshAdapter. The code adds entries with 0 for text placed on the user's side and 1 for
     * replies and notices.
     */
    val msgList=ArrayList<Msg>()
    /**
     * Because this is a val fixed at 1, onCreate never opens the websocket and the MQTT-style
     * postMessage path is never chosen.
     */
    private val httpMode=1//0Mqtt,1http,2websocket
    /**
     * Keys are the recognizer's "sn" sentence numbers as strings. The LinkedHashMap keeps
     * insertion order, so printResult concatenates sentences in the order they arrived. The map is
     * replaced with an empty one at each recording start and at end of speech.
     */
    private var mIatResults: HashMap<String, String> = LinkedHashMap()//用HashMap存储听写结果
    /**
     * Stays null if createRecognizer fails; the record button checks for this before
     * startListening, and setParam uses only safe calls.
     */
    private var mIat: SpeechRecognizer? = null//语音听写对象
    private var mSharedPreferences: SharedPreferences? = null
    /**
     * Holds the last toast so showTip can cancel it before showing the next one.
     */
    private var mToast: Toast? = null
    private val mEngineType = "cloud"
    private val resultType = "json"
    private val language = "zh_cn"
    var chatListNum=0
    /**
     * Timer that clears isExit two seconds after the first back press; see onKeyUp.
     */
    private var tExit: Timer? = null
    private var isExit = false
    /**
     * Filled only when resultType is "plain". With the fixed "json" setting, results go through
     * printResult instead.
     */
    private val buffer = StringBuffer()
    /**
     * Speech output wrapper. It is initialised in initAliTts or lazily in checkAndPlay, and
     * stopSpeak is called before any new input so replies do not overlap.
     */
    var AliTts=AliTtsKit()
    /**
     * getHelp answers some inputs locally; a reply containing "continue" means the text must still
     * go to the server.
     */
    private val userHelp= UserHelp()
    /**
     * Number of batch entries still waiting for a successful reply. It is set in readFile,
     * decremented under a lock in the 200 branch of postOpenPlatform, and zeroed by progressFaile,
     * progressClose and the send button. Any value above 0 switches failure handling into batch
     * mode. It is volatile so the polling thread in readFile sees writes made on callback threads.
     */
    @Volatile var updataSize=0
    /**
     * Receives numeric message codes from this class. Codes 1, 2 and 3 carry the pending data and
     * mode in their Bundle so the handler can resume a send.
     */
    val handler=MainActivityHandler(this)
    var tUpdata: Timer? = null
    /**
     * True while a batch upload is running. Both checkAndPlay (no speech) and checkMark (markers
     * left in place) test it. It is cleared by the send button and by pressing the record button.
     */
    var updataStatus=false
    var tGetAnswer: Timer? = null
    /**
     * Set true after getToken stores a fresh token, and false when the server answers -1013 or
     * -1011.
     */
    var tokenReady=false
    var reSendTime=1
    /**
     * Reset to reSendTime after every successful server reply in postOpenPlatform.
     */
    var reSendNum=reSendTime
    /**
     * Used only when httpMode is 2, both to open the socket in onCreate and to send raw UTF-8
     * bytes.
     */
    private var webSocketClient=WebSocketClient()
    private var webRTASR=WebRTASR()
    companion object {
        // Kept in the companion object, so it is shared across activity instances. onCreate
        // replaces and reinitialises it on each creation with this activity as context.
        var indirectClass: IndirectClass? = null
    }
    var autoChatList=ArrayList<String>()
    /**
     * Base64 payloads of batch entries that failed. upDataTimer drains this list and resends each
     * entry with mode "updata".
     */
    var failedUpdate=ArrayList<String>()
    /**
     * Called once the recognizer finishes initialising; any non-success code is only reported as a
     * toast with the code, and mIat is still kept.
     */
    private val mInitListener= InitListener { code ->//初始化监听。
        Log.d(TAG, "SpeechRecognizer init() code = $code")
        println("SpeechRecognizer init() code = $code")
        if (code != ErrorCode.SUCCESS) {
            showTip("初始化失败，错误码：$code,请点击网址https://www.xfyun.cn/document/error-code查询解决方案")
        }
    }
    /**
     * Drives recording. Each partial result is merged by printResult into the voiceResult view. On
     * the last result, the text shown there is what actually gets sent.
     */
    val mRecognizerListener: RecognizerListener = object : RecognizerListener {
        override fun onVolumeChanged(volume: Int, data: ByteArray) {
        }

        override fun onBeginOfSpeech() {
        }

        // Every recognizer error shows the same "you did not seem to speak" tip; the detailed
        // description only goes to the log.
        override fun onError(error: SpeechError) {
            Log.d(TAG, "onError " + error.getPlainDescription(true)) //error.getPlainDescription(true)：获取错误代码描述
            showTip("您好像没有说话哦")
        }

        // showTip returns Unit, so apply here only runs the reset of mIatResults after the tip is
        // shown.
        override fun onEndOfSpeech() = showTip("结束说话").apply {
            mIatResults = LinkedHashMap<String, String>()
        }
        override fun onResult(results: RecognizerResult, isLast: Boolean) {
            Log.d(TAG, results.resultString)
            // The send is delayed by 1000 ms and reads the voiceResult view rather than this
            // result. By then printResult, called below in this same callback, has already written
            // the merged final text.
            if (isLast){
                Handler().postDelayed({
                    val txt: String =findViewById<TextView>(R.id.voiceResult).text.toString()
                    val adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter!!
                    // An empty view, for example after a cancelled recording cleared it, means
                    // nothing is added or sent.
                    if (txt!=""){
                        msgList.add(Msg(txt,0))
                        adapter.notifyItemInserted(msgList.size-1)
                        findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(msgList.size-1)
                        sendMsgToAiServer(txt,speakFlag = true, mode ="chat")
                    }
                },1000)
                Log.d(TAG, "onResult 结束")
            }
            // resultType is a fixed "json", so only the printResult branch runs.
            if (resultType == "json") {
                printResult(results)//获取识别结果
            } else if (resultType == "plain") {
                buffer.append(results.resultString)
                findViewById<TextView>(R.id.voiceResult).text=buffer.toString()
            }
        }
        override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {}//保留方法
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Order matters here: UserInfo.rootDir must be set before initPage builds the head-image
        // path from it, and the recognizer is created before setParam configures it.
        val context: Context =this
        SpeechUtility.createUtility(context, "appid=YOUR_APP_ID")
        UserInfo.rootDir = cacheDir.toString()
        // May start a background token fetch; handler code 161 is sent once TTS has been
        // initialised, either on that thread or right away from the cached token.
        initAliTts()
        mIat = SpeechRecognizer.createRecognizer(context, mInitListener)//语音听写对象
        setParam()//设置识别参数
        supportActionBar?.hide()//隐藏ActionBar
        indirectClass=IndirectClass()
        // The shared helper receives both the context and this activity instance.
        indirectClass!!.initIndirectClass(context,this)
        if (httpMode==2){
            webSocketClient.runWebSocket()
        }
        // Exposes this activity through UserInfo so code outside this class can reach it.
        UserInfo.mActivity = this
        // The layout manager is set before the adapter so the first layout pass can place rows.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager=LinearLayoutManager(context)
        window.decorView.setBackgroundResource(R.drawable.bkgnd)//set backgrund view
        // initPage also sends code 162 and binds rainView, so it has to run before any reply can
        // trigger an emoji effect.
        initPage()//静态逻辑处理
        val adapter = MsgAdapter(msgList)
        findViewById<RecyclerView>(R.id.recyclerView) .adapter = adapter
        // Installs EmojiFilter as the input field's only filter.
        setEmojiFilter(findViewById<EditText>(R.id.editText))

        // A manual send leaves batch mode: it clears updataStatus, updataSize and failedUpdate
        // before anything else.
        findViewById<Button>(R.id.send_button).setOnClickListener {
            val content: String = findViewById<EditText>(R.id.editText).text.toString().trim()
            updataStatus=false
            updataSize=0
            failedUpdate.clear()
            // Input is trimmed first, so whitespace-only text only clears the field.
            if (content.isNotEmpty()) {
                AliTts.stopSpeak()
                // Speech is stopped and code 162 is sent before the user's line is appended.
                handler.sendEmptyMessage(162)
                msgList.add(Msg(content, 0))
                findViewById<RecyclerView>(R.id.recyclerView).adapter!!.notifyItemInserted(msgList.size-1)
                findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(msgList.size-1)//聊天框自动滑到底部
                val helpMsg=userHelp.getHelp(content)
                // A local help reply is shown as a bot message and the field is cleared; the early
                // return skips the server call.
                if (!helpMsg.contains("continue")){//不需要发送到服务器
                    msgList.add(Msg(helpMsg,1))
                    findViewById<RecyclerView>(R.id.recyclerView).adapter!!.notifyItemInserted(msgList.size-1)
                    findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(msgList.size-1)
                    findViewById<EditText>(R.id.editText).setText("")//清空输入框
                    return@setOnClickListener
                }
                sendMsgToAiServer(content, speakFlag = true, mode ="chat")//发送消息到服务器
                findViewById<EditText>(R.id.editText).setText("")//清空输入框
            }else{
                findViewById<EditText>(R.id.editText).setText("")//清空输入框
            }
        }

        // Tracks whether the voice panel (sendVoiceBtn plus voiceResult) is expanded. It starts
        // true, and the voice button, list touch and input click listeners all share it through
        // their captured closure.
        var isShowOrNot=true
        // 200 dp in pixels: densityDpi × 200 / 160. At 480 dpi this gives 480 × 200 / 160 = 600
        // px. The value is both the expanded button height and the swipe distance that cancels a
        // recording.
        val moveUp: Int = resources.displayMetrics.densityDpi * 200 / DisplayMetrics.DENSITY_DEFAULT
        // Both animators are assigned in every branch before use and are captured by the listener
        // lambdas below, so each open or close builds new instances.
        var sendBtnAnimator: ValueAnimator
        var resultAnimator: ValueAnimator
        findViewById<ImageButton>(R.id.voice_button).setOnClickListener {
            // The panel opens when it is currently closed: the button grows from 0 to moveUp and
            // the keyboard is hidden. Otherwise the button shrinks to 0 and the old recognition
            // text is cleared.
            if (!isShowOrNot){
                sendBtnAnimator= ValueAnimator.ofInt(0, moveUp)
                // While opening, the result view listener ignores the animated value and uses
                // WRAP_CONTENT, so this animator mainly provides the 100 ms step that starts the
                // button animation.
                resultAnimator= ValueAnimator.ofInt(0, ViewGroup.LayoutParams.WRAP_CONTENT)
                isShowOrNot=true
                hiddenInput()
            }else{
                sendBtnAnimator= ValueAnimator.ofInt(moveUp, 0)
                resultAnimator= ValueAnimator.ofInt(ViewGroup.LayoutParams.WRAP_CONTENT, 0)
                findViewById<TextView>(R.id.voiceResult).text=null
                isShowOrNot=false
            }
            sendBtnAnimator.addUpdateListener { animator ->
                val value = animator.animatedValue as Int
                // Changing layoutParams.height has no effect until requestLayout; the scroll keeps
                // the last message visible while the panel resizes.
                findViewById<ImageButton>(R.id.sendVoiceBtn).layoutParams.height = value
                findViewById<ImageButton>(R.id.sendVoiceBtn).requestLayout()
                findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(msgList.size-1)
            }
            resultAnimator.addUpdateListener { animator ->
                val value = animator.animatedValue as Int
                // The branch reads isShowOrNot when each frame runs, not when the animator was
                // created, so a close keeps following the value down to 0.
                findViewById<TextView>(R.id.voiceResult).layoutParams.height = if (isShowOrNot){ViewGroup.LayoutParams.WRAP_CONTENT}else{value}
                findViewById<TextView>(R.id.voiceResult).requestLayout()
                // Chains the 500 ms button animation onto the 100 ms result-view animation from
                // inside its update listener.
                sendBtnAnimator.duration = 500
                sendBtnAnimator.start()
            }
            resultAnimator.duration=100
            resultAnimator.start()
        }
        // Press position, kept so ACTION_UP can tell a tap from a scroll.
        var xPos = 0.0f
        var yPos = 0.0f
        findViewById<RecyclerView>(R.id.recyclerView).setOnTouchListener { view, motionEvent ->
            when (motionEvent.action){//判断触屏操作
                MotionEvent.ACTION_DOWN ->{
                    xPos=motionEvent.x
                    yPos=motionEvent.y
                }
                MotionEvent.ACTION_UP ->{
                    if(view.id==0){
                        return@setOnTouchListener false
                    }
                    val distanceX=Math.abs(xPos-motionEvent.x)
                    val distanceY=Math.abs(yPos-motionEvent.y)
                    // Movement over 5 px on either axis counts as a scroll, and the tap logic is
                    // skipped. For example, a release 8 px lower than the press is ignored.
                    if (distanceX > 5 || distanceY > 5){
                        return@setOnTouchListener false
                    }
                    // A tap on the list collapses an open voice panel in the same way as the voice
                    // button; if the panel is already closed, it hides the keyboard.
                    if (isShowOrNot){
                        sendBtnAnimator= ValueAnimator.ofInt(moveUp, 0)
                        resultAnimator= ValueAnimator.ofInt(ViewGroup.LayoutParams.WRAP_CONTENT, 0)
                        findViewById<TextView>(R.id.voiceResult).text=null
                        isShowOrNot=false
                        sendBtnAnimator.addUpdateListener { animator ->
                            val value = animator.animatedValue as Int
                            findViewById<ImageButton>(R.id.sendVoiceBtn).layoutParams.height = value
                            findViewById<ImageButton>(R.id.sendVoiceBtn).requestLayout()
                            findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(msgList.size-1)
                        }
                        resultAnimator.addUpdateListener { animator ->
                            val value = animator.animatedValue as Int
                            findViewById<TextView>(R.id.voiceResult).layoutParams.height = if (isShowOrNot){ViewGroup.LayoutParams.WRAP_CONTENT}else{value}
                            findViewById<TextView>(R.id.voiceResult).requestLayout()
                            sendBtnAnimator.duration = 500
                            sendBtnAnimator.start()
                        }
                        resultAnimator.duration=100
                        resultAnimator.start()
                    }else{
                        hiddenInput()
                    }
                }
            }
            // Returning false leaves the touch to the RecyclerView so scrolling keeps working.
            false
        }
        // downY is the press position and moveY is the vertical distance travelled; together they
        // decide between sending and cancelling.
        var downY = 0f
        var moveY = 0f
        findViewById<ImageButton>(R.id.sendVoiceBtn).setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN ->{
                    // permissionsStatus is read right after this. A request started here only
                    // changes it later, in onRequestPermissionsResult, so this press uses the
                    // state recorded so far.
                    initPermission()
                    handler.sendEmptyMessage(162)
                    downY=event.y
                    updataStatus=false
                    if (permissionsStatus==0){
                        showTip("请授予录音权限")
                    }else{
                        if(mIat == null){//音频听写对象
                            showTip("启动录音失败")
                        }else{
                            showTip("上划取消发送")
                            AliTts.stopSpeak()
                            // Each recording starts with an empty map so earlier sentences do not
                            // leak into the new result.
                            mIatResults = LinkedHashMap<String, String>()
                            findViewById<TextView>(R.id.voiceResult).setText(null) // 清空显示内容
                            // startListening returns an error code; a failure is only reported,
                            // and the button image has already switched to the recording state.
                            val ret: Int = mIat!!.startListening(mRecognizerListener)//开始听写
                            findViewById<ImageButton>(R.id.sendVoiceBtn).setImageResource(R.drawable.recording)
                            if (ret != ErrorCode.SUCCESS) {
                                showTip("听写失败,错误码：$ret,请点击网址https://www.xfyun.cn/document/error-code查询解决方案")
                            }
                        }
                    }
                    println("btnDown")
                }
                MotionEvent.ACTION_UP -> {
                    println("btnUP")
                    moveY=abs(event.y-downY)
                    // A release farther than moveUp from the press cancels the recording and
                    // clears the text. For example, at 480 dpi a release 700 px away cancels,
                    // while 300 px away stops listening and lets the final result be sent.
                    if (moveY>moveUp){
                        showTip("取消发送")
                        mIat?.cancel()
                        findViewById<TextView>(R.id.voiceResult).text=null
                    }else{
                        mIat?.stopListening()//结束识别
                    }
                    findViewById<ImageButton>(R.id.sendVoiceBtn).setImageResource(R.drawable.record2)
                    // The listener consumes every event by returning true, so performClick is
                    // called explicitly on release.
                    view.performClick()
                }
                MotionEvent.ACTION_MOVE->{
                    moveY = abs(event.y-downY)
                }
            }
            true
        }
        // hiddenInput turns off focusableInTouchMode, so a click must turn focus back on before
        // the keyboard can appear.
        findViewById<EditText>(R.id.editText).setOnClickListener {
            findViewById<EditText>(R.id.editText).isFocusable=true
            findViewById<EditText>(R.id.editText).isFocusableInTouchMode=true
            findViewById<EditText>(R.id.editText).requestFocus()
            findViewById<EditText>(R.id.editText).requestFocusFromTouch()
            handler.sendEmptyMessage(162)
            // With the voice panel open, it is collapsed first. The keyboard is shown after 500
            // ms, the length of the button animation, so the two do not fight over layout.
            if (isShowOrNot) {
                sendBtnAnimator = ValueAnimator.ofInt(moveUp, 0)
                resultAnimator = ValueAnimator.ofInt(ViewGroup.LayoutParams.WRAP_CONTENT, 0)
                findViewById<TextView>(R.id.voiceResult).text = null
                isShowOrNot = false
                sendBtnAnimator.addUpdateListener { animator ->
                    val value = animator.animatedValue as Int
                    findViewById<ImageButton>(R.id.sendVoiceBtn).layoutParams.height = value
                    findViewById<ImageButton>(R.id.sendVoiceBtn).requestLayout()
                    findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(msgList.size - 1)
                }
                resultAnimator.addUpdateListener { animator ->
                    val value = animator.animatedValue as Int
                    findViewById<TextView>(R.id.voiceResult).layoutParams.height =
                        if (isShowOrNot) {
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        } else {
                            value
                        }
                    findViewById<TextView>(R.id.voiceResult).requestLayout()
                    sendBtnAnimator.duration = 500
                    sendBtnAnimator.start()
                }
                resultAnimator.duration = 100
                resultAnimator.start()
                handler.postDelayed({
                    val imm = findViewById<EditText>(R.id.editText).context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(findViewById<EditText>(R.id.editText), 0)
                }, 500)
            }else{
                val imm = findViewById<EditText>(R.id.editText).context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(findViewById<EditText>(R.id.editText), 0)
            }
        }
        // The keyboard is hidden before the drawer slides in from the left.
        findViewById<ImageButton>(R.id.menuBtn).setOnClickListener {
            hiddenInput()
            findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.LEFT)
        }
        findViewById<LinearLayout>(R.id.settingBtn).setOnClickListener {
            // All drawer screens use request code 1; onActivityResult handles every return the
            // same way and only looks at the returned extras.
            val intent = Intent(this,SettingActivity::class.java)
            this.startActivityForResult(intent,1)
        }
        findViewById<LinearLayout>(R.id.robotControlBtn).setOnClickListener {
            val intent = Intent(this,RobotControlActivity::class.java)
            this.startActivityForResult(intent,1)
        }
        findViewById<LinearLayout>(R.id.pointBtn).setOnClickListener {
            val intent = Intent(this,PointsActivity::class.java)
            this.startActivityForResult(intent,1)
        }
        findViewById<LinearLayout>(R.id.paymentBtn).setOnClickListener {
            val intent = Intent(this,PayActivity::class.java)
            this.startActivityForResult(intent,1)
        }
        findViewById<LinearLayout>(R.id.QRcode).setOnClickListener {
            val intent = Intent(this,QRActivity::class.java)
            this.startActivityForResult(intent,1)
        }
        findViewById<RecyclerView>(R.id.recyclerView).setOnClickListener {
            findViewById<RecyclerView>(R.id.recyclerView).isFocusable=true
            findViewById<RecyclerView>(R.id.recyclerView).requestFocus()
        }
        // The OK button on the progress overlay resets the batch state through progressClose.
        findViewById<Button>(R.id.updataProBarOK).setOnClickListener { progressClose() }
        findViewById<LinearLayout>(R.id.logoutBtn).setOnClickListener {
            // The shared auto-chat and answer flags are reset to the string "false" before
            // returning to the login screen with the logout extra set to "1"; this activity is
            // then finished.
            UserInfo.autoChatFlag="false"
            UserInfo.getAnswerFlag="false"
            val intent = Intent(this,LoginActivity::class.java)
            intent.putExtra("logout","1")
            this.startActivity(intent)
            this.finish()
        }

    }
    private val mTtsInitListener= InitListener { code ->//初始化监听。
        Log.d(TAG, "InitListener init() code = $code")
        if (code != ErrorCode.SUCCESS) {
            showTip("初始化失败,错误码：$code,请点击网址https://www.xfyun.cn/document/error-code查询解决方案")
        }
    }
    /**
     * Hides the soft keyboard for the input field and turns off its touch focus; the input's click
     * listener turns it back on.
     */
    private fun hiddenInput(){
        val imm = findViewById<EditText>(R.id.editText).context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.editText).windowToken, 0)
        findViewById<EditText>(R.id.editText).isFocusableInTouchMode=false
        findViewById<EditText>(R.id.editText).requestFocusFromTouch()
    }
    /**
     * Copies saved settings into UserInfo. Only the listed string values are applied; a missing or
     * unexpected value leaves the current UserInfo value in place.
     */
    private fun initPage(){//初始化页面,静态逻辑处理
        val headImgPath=UserInfo.rootDir + File.separator + "head_img.jpg"
        // The head image is read from head_img.jpg in the cache directory set up in onCreate.
        findViewById<ImageView>(R.id.menuImageView).setImageURI(Uri.parse(headImgPath))
        findViewById<TextView>(R.id.userNameText).text=ShareUtil.getString("petName",this)
        if (ShareUtil.getString("voiceFlag",this)!=null){
            when(ShareUtil.getString("voiceFlag",this)){
                "true"-> UserInfo.voiceSwitch="true"
                "false"-> UserInfo.voiceSwitch="false"
            }
        }
        // Only "9" and "10" are recognised; postOpenPlatform turns m_modeSD into the server path
        // segment.
        if (ShareUtil.getString("m_modeSD",this)!=null) {
            when (ShareUtil.getString("m_modeSD", this)) {
                "9" -> UserInfo.m_modeSD=9
                "10" -> UserInfo.m_modeSD=10
            }
        }
        if (ShareUtil.getString("getAnswerFlag",this)!=null) {
            when(ShareUtil.getString("getAnswerFlag",this)){
                "true"-> UserInfo.getAnswerFlag="true"
                "false"-> UserInfo.getAnswerFlag="false"
            }
        }
        if (ShareUtil.getString("autoChatFlag",this)!=null) {
            when(ShareUtil.getString("autoChatFlag",this)){
                "true"-> UserInfo.autoChatFlag="true"
                "false"-> UserInfo.autoChatFlag="false"
            }
        }
        handler.sendEmptyMessage(162)
        rainView=findViewById<RainView>(R.id.emojiView)
    }
    /**
     * The cached token is reused while the stored expiry, in epoch seconds, is later than the
     * current time in seconds. For example, a stored 5000 against a current 6000 triggers a new
     * fetch.
     */
    private fun initAliTts(){//初始化并获取ali token
        val forTime= ShareUtil.getString("aliTokenExpireTime",this)
        val timestamp = System.currentTimeMillis()/1000
        if (forTime==null || timestamp > forTime.toLong()){
            // The token request runs off the UI thread. The new token and its expiry are written
            // to preferences after TTS is initialised, so the next launch can skip the fetch.
            Thread {
                val accessToken = AccessToken(AliTtsConfig.accessKeyId, AliTtsConfig.accessKeySecret)
                try {
                    accessToken.apply()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                ResToken.resToken=accessToken.token
                AliTts.initializedTts(this)
                handler.sendEmptyMessage(161)
                val expireTime = accessToken.expireTime
                ShareUtil.putString("aliToken",ResToken.resToken, context = this@MainActivity)
                ShareUtil.putString("aliTokenExpireTime",expireTime.toString(), context = this@MainActivity)
            }.start()
        }else{
            ResToken.resToken=ShareUtil.getString("aliToken", context = this)
            AliTts.initializedTts(this)
            handler.sendEmptyMessage(161)
        }
    }
    /**
     * POSTs secretKey as a form field, with userName and appKey in the query. On retCode 200, the
     * token is stored in UserInfo and preferences, tokenReady is set, and code 2 is sent with the
     * original data and mode so the handler can retry the send.
     */
    fun getToken(username:String,appKey:String,secretKey:String,data:String,mode:String){
        val http= Http()
        val formBodyBuild = FormBody.Builder()
        val formBody = formBodyBuild.add("secretKey", secretKey).build()
        val request = Request.Builder()
            .url("http://${http.domain}:${http.domainPort}/web/auth/token?userName=$username&appKey=$appKey")
            .post(formBody)
            .build()
        val client = OkHttpClient.Builder()
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
        val call = client.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                //失败
                println("Failed.")
                println(e.stackTrace.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                //成功
                println("Success.")
                val mResp = response.body?.string()
                // A body that is not JSON becomes an empty object, whose optInt returns 0, so
                // nothing further happens. A network failure is only printed.
                val jsonResp =try { JSONObject(mResp!!) } catch (e: JSONException) { JSONObject() }
                if (jsonResp.optInt("retCode")==200){
                    val dataResp =jsonResp.getJSONObject("data")
                    UserInfo.userToken=dataResp.getString("token")
                    ShareUtil.putString("userToken",UserInfo.userToken,this@MainActivity)
                    tokenReady=true
                    val msg=Message.obtain()
                    msg.what=2
                    val bundle=Bundle()
                    bundle.putString("data",data)
                    bundle.putString("mode",mode)
                    msg.data=bundle
                    handler.sendMessage(msg)
                    if (updataStatus){
                    }
                }
            }
        })
    }
    /**
     * Same request shape as getToken, but it posts the current token to the refresh endpoint. The
     * result is handled by UpdataTokenCallback, which receives the context, this activity, and the
     * data and mode to resume.
     */
    fun updataToken(username:String,appKey:String,secretKey:String,token:String,context: Context,data:String,mode:String){
        val http= Http()
        val formBodyBuild = FormBody.Builder()
        val formBody = formBodyBuild.add("secretKey", secretKey).add("token", token).build()
        val request = Request.Builder()
            .url("http://${http.domain}:${http.domainPort}/web/auth/refresh?userName=$username&appKey=$appKey")
            .post(formBody)
            .build()
        val client = OkHttpClient.Builder()
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
        val call = client.newCall(request)
        call.enqueue(UpdataTokenCallback(context,this,data,mode))
    }
    /**
     * Entry point for every outgoing message. speakFlag controls whether the reply is read aloud,
     * and mode selects how postOpenPlatform displays it ("chat", "updata", "answer", "autoChat").
     * In the HTTP branch, the text may first be consumed or rewritten by the teaching dialogue and
     * the colon rewriting below.
     */
    fun sendMsgToAiServer(msg: String, speakFlag: Boolean, mode: String) {
        var content=msg
        if (msg==""){
            return
        }
        // Builds a JSON envelope around the text, base64-encodes its UTF-8 bytes, and posts it on
        // a new thread through postMessage.
        if (httpMode==0) {//Mqtt
            val data = JSONObject()
            data.put("data", msg)
            data.put("closeWorker", "0")
            data.put("msgID", "1024")
            data.put("commandCode", 10)
            data.put("sysCode", 10)
            data.put("transaction", 0)
            data.put("userName", UserInfo.m_petName)
            data.put("userNameId", UserInfo.m_userID)
            val g_data = Base64Kit.encode(data.toString().encodeUtf8().toByteArray())
            object : Thread() {
                override fun run() {
                    println("running from Thread: ${currentThread()}")
                    postMessage(g_data)
                }
            }.start()

        } else if (httpMode==1) {//http
            // The raw input is recorded before any rewriting; only the question-mark case below
            // changes it afterwards.
            UserInfo.userMsg = msg
            // With fewer than two entries, no teaching exchange is pending, so this message just
            // becomes the remembered last question.
            if (answerLastMsg.size < 2) {
                answerLastMsg.clear()
                answerLastMsg.add(msg)
            } else if (answerLastMsg.size == 2) {
                val answerTag = answerLastMsg[1]
                // The previous reply was unknown to the server. A message of five or more
                // characters containing 你应该说 teaches an answer: the text after the first four
                // characters is taken as that answer. For example, 你应该说晴天 gives 晴天.
                if (answerTag.contains("info@NoAnswer")) {
                    if (msg.length>4){
                        if (msg.contains("你应该说")){
                            val taughtAnswer=msg.substring(4)
                            if (taughtAnswer.length==1){
                                // A one-character answer that is only a full stop (either width)
                                // is not treated as teaching; the message becomes a new question.
                                if (taughtAnswer.contains(".") or (taughtAnswer.contains("。"))){
                                    answerLastMsg.clear()
                                    answerLastMsg.add(msg)
                                }else{
                                    answerLastMsg.add(taughtAnswer)
                                    sendMsgToApp("\"问:"+answerLastMsg[0] +"应该说:"+answerLastMsg[2]+"\"对吗？")
                                    return
                                }
                            }else{
                                // The list becomes [question, tag, answer] and the user is asked
                                // to confirm. If the question does not end in ? or ？, a "?" is
                                // appended to both the stored question and UserInfo.userMsg first.
                                answerLastMsg.add(taughtAnswer)
                                val checkValueTxt=answerLastMsg[0]
                                val lastTxt=checkValueTxt.substring(checkValueTxt.length-1)
                                if ((lastTxt.contains("?")) or (lastTxt.contains("？"))){
                                    sendMsgToApp("\"问:"+answerLastMsg[0] +"应该说:"+answerLastMsg[2]+"\"对吗？")
                                }else{
                                    answerLastMsg[0]=answerLastMsg[0]+"?"
                                    UserInfo.userMsg=UserInfo.userMsg+"?"
                                    sendMsgToApp("\"问:"+answerLastMsg[0] +"应该说:"+answerLastMsg[2]+"\"对吗？")
                                }
                                return
                            }
                        }else{
                            // A longer message without the teaching phrase drops the teaching
                            // state and becomes the new question.
                            answerLastMsg.clear()
                            answerLastMsg.add(msg)
                        }
                    }else{
                        for (char in ansMayNot){
                            if (msg.contains(char)){
                                answerLastMsg.clear()
                                sendMsgToApp("好吧,那之后我自己学习.")
                                return
                            }
                        }
                        answerLastMsg.clear()
                        answerLastMsg.add(msg)
                    }
                }  else if (answerTag.contains("info@MhaoAnswer")) {
                    // Confirming a rewritten text: a yes word replaces the outgoing content with
                    // the rewritten text at index 0. Because 不对 contains 对, the yes loop matches
                    // it first, but the no loop below also matches and returns, so nothing is
                    // sent.
                    for (char in ansYes){
                        if (msg.contains(char)){
                            content=answerLastMsg[0]
                            answerLastMsg.clear()
                            break
                        }
                    }
                    for (char in ansNo){
                        if (msg.contains(char)){
                            sendMsgToApp("好吧,那之后我自己学习.")
                            answerLastMsg.clear()
                            return
                        }
                    }
                }
            } else if (answerLastMsg.size == 3) {
                // Three entries means a taught answer is waiting for confirmation. No words are
                // checked first because every no word contains a yes word. A no removes the answer
                // and asks for a new one, leaving [question, tag].
                for (char in ansNo){
                    if (msg.contains(char)){
                        sendMsgToApp("那我应该怎么说?")
                        answerLastMsg.removeLast()
                        return
                    }
                }
                for (char in ansYes){
                    if (msg.contains(char)){
                        // A yes sends question + 你应该说 + answer as a single message. For example,
                        // [今天天气?, tag, 晴天] becomes 今天天气?你应该说晴天.
                        content=answerLastMsg[0]+"你应该说"+answerLastMsg[2]
                        answerLastMsg.clear()
                        break
                    }
                }
                // After a yes the list is empty and this is skipped; any other reply resets the
                // list to hold only this message.
                if (answerLastMsg.size>0){
                    answerLastMsg.clear()
                    answerLastMsg.add(content)
                }
            }
            // Spoken "colon" words are turned into punctuation. If any replacement changed the
            // text, the rewritten version is stored with the info@MhaoAnswer tag and the user is
            // asked to confirm it instead of sending. For example, 问题答冒号5 becomes 问题答:5.
            if (content.contains("冒号")){//把识别出的“冒号”转换为标点
                val changeTxt= arrayListOf("答冒号","解冒号","姐冒号","打冒号")
                val replaceWith= arrayListOf("答:","解:","解:","答:")
                var newMsg=content
                for ((index, value) in changeTxt.withIndex()) {
                    newMsg=newMsg.replace(value,replaceWith[index])
                }
                if (!newMsg.contains(content)){
                    answerLastMsg.clear()
                    answerLastMsg.add(newMsg)
                    answerLastMsg.add("info@MhaoAnswer")
                    sendMsgToApp("\""+newMsg+"\"对吗?")
                    return
                }
            }else if (content.indexOf("答案",0)<=0 && content.indexOf(":",0)<=0 && !content.contains("：") && !content.contains(":")){
                var newMsg=content
                // Every 答 or 打 becomes 答:. The loop stops at the first substitution that changes
                // the text, and a change triggers the same confirmation as above. For example,
                // 几?答2 becomes 几?答:2.
                if (content.contains("?答") or (content.contains("?打")) or (content.contains("？答")) or (content.contains("？打"))){
                    val changeTxt= arrayListOf("答","打")
                    val replaceWith= arrayListOf("答:","答:")
                    for ((index, value) in changeTxt.withIndex()) {
                        newMsg=newMsg.replace(value,replaceWith[index])
                        if (!newMsg.contains(content)){
                            break
                        }
                    }
                    if (!newMsg.contains(content)){
                        answerLastMsg.clear()
                        answerLastMsg.add(newMsg)
                        answerLastMsg.add("info@MhaoAnswer")
                        sendMsgToApp("\""+newMsg+"\"对吗?")
                        return
                    }
                }
                val checkMsg=newMsg
                // Checked against the text after the 答 pass, so both kinds of substitution never
                // combine into one confirmation; 解 and 姐 both become 解:.
                if (checkMsg.contains("?解") or (checkMsg.contains("?姐")) or (checkMsg.contains("？解")) or (checkMsg.contains("？姐"))){
                    val changeTxt= arrayListOf("解","姐")
                    val replaceWith= arrayListOf("解:","解:")
                    for ((index, value) in changeTxt.withIndex()) {
                        newMsg=newMsg.replace(value,replaceWith[index])
                        if (!newMsg.contains(checkMsg)){
                            break
                        }
                    }
                    if (!newMsg.contains(checkMsg)){
                        answerLastMsg.clear()
                        answerLastMsg.add(newMsg)
                        answerLastMsg.add("info@MhaoAnswer")
                        sendMsgToApp("\""+newMsg+"\"对吗?")
                        return
                    }
                }
            }

            // The server receives base64 of the possibly rewritten content, while msg, the
            // unmodified input, is passed on as originData for failure notices.
            val g_data = Base64Kit.encode(
                content.encodeUtf8().toByteArray()
            )
            UserInfo.g_data=g_data
            var sendMode=mode
            // When UserInfo.tpRobot is "true", the mode is overridden so the reply is forwarded
            // through http.sendMsgToRobot.
            if (UserInfo.tpRobot=="true"){
                sendMode="chatToRobot"
            }
            object : Thread() {
                override fun run() {
                    println("running from Thread: ${currentThread()}")
                    postOpenPlatform(UserInfo.appKey, UserInfo.userToken, g_data,UserInfo.m_modeSD,msg,speakFlag,sendMode)
                }
            }.start()
        } else if (httpMode==2){//websocket
            UserInfo.userMsg = msg
            // The websocket path sends raw UTF-8 bytes without base64 and skips all teaching and
            // colon handling.
            webSocketClient.sendByteData(msg.encodeUtf8())
        }
    }
    /**
     * After 500 ms, sends handler code 4 with the text under "data". The teaching prompts use it
     * instead of a server reply.
     */
    private fun sendMsgToApp(txt:String){//创建消息发送函数
        handler.postDelayed({
            val msg=Message.obtain()
            msg.what=4
            val bundle=Bundle()
            bundle.putString("data",txt)
            msg.data=bundle
            handler.sendMessage(msg)
        },500)
    }

    //发送消息处理。
    fun postMessage(data:String){
        // Posts the base64 payload as a "data" form field with a 30 s read timeout. Failures are
        // matched on the exact exception messages "connect timed out" and "timeout" to add a chat
        // notice; any other failure is only printed.
        val http= Http()
        val formBodyBuild = FormBody.Builder()
        formBodyBuild.add("data", data)
        val formBody = formBodyBuild.build()
        val request = Request.Builder()
            .url("http://${http.ip}:${http.port}/userMsg")
            .post(formBody)
            .build()
        val client = OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
        val call = client.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                //失败
                println("Failed.")
                println(e.stackTrace.toString())
                println(e.message)
                when (e.message) {
                    "connect timed out" -> {
                        runOnUiThread{
                            val adapterTimeout = findViewById<RecyclerView>(R.id.recyclerView).adapter!!
                            msgList.add(Msg("连接服务器超时", 1))
                            adapterTimeout.notifyItemInserted(msgList.size-1)
                            findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(msgList.size-1)
                        }
                    }
                    "timeout" -> {
                        runOnUiThread{
                            val adapterTimeout = findViewById<RecyclerView>(R.id.recyclerView).adapter!!
                            msgList.add(Msg("获取回复超时", 1))
                            adapterTimeout.notifyItemInserted(msgList.size-1)
                            findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(msgList.size-1)
                        }
                    }
                }
            }
            override fun onResponse(call: Call, response: Response) {
                //成功
                println("Success.")
                val mResp = response.body?.string()
                println("Response:$mResp")
                // The response body is base64; once decoded it is JSON whose "data" field is
                // itself a JSON string holding "text".
                val decodeResp = mResp?.let { Base64Kit.decode(it).decodeToString() }!!
                val jsonResp =JSONObject(decodeResp)
                println(decodeResp)
                println(jsonResp)
                val dataResp :String=jsonResp.getString("data")
                val text =JSONObject(dataResp).getString("text")
                println("获取到的回复：$text")
                runOnUiThread { findViewById<TextView>(R.id.voiceResult).text = ""
                    val adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter!!
                    msgList.add(Msg(text,1))
                    adapter.notifyItemInserted(msgList.size-1)
                    findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(msgList.size-1)
                    checkAndPlay(text)
                }
            }
        })
    }
    /**
     * type comes from UserInfo.m_modeSD: 9 maps to "simple", 10 to "deep", and any other value
     * keeps "chat". data is the base64 payload, sent both in the URL and as a form field.
     */
    fun postOpenPlatform(appKey:String,token:String,data:String,type:Int,originData:String,speakFlag:Boolean,mode: String){
        if (data==""||data=="null"){return}
        var robotId="chat"
        when(type){
            0->{robotId="chat"}
            9->{robotId="simple"}
            10->{robotId="deep"}
        }
        val timestamp = System.currentTimeMillis()
        val http= Http()
        val formBodyBuild = FormBody.Builder()
        formBodyBuild.add("data", data)
        val formBody = formBodyBuild.build()
        var timeS:Long=30
        // The read timeout grows with the batch backlog: 1–499 gives 60 s, 500–999 gives 120 s,
        // 1000 or more gives 180 s, and 0 gives 30 s. For example, updataSize 750 gives 120 s.
        // "answer" mode then forces 120 s.
        if (updataSize in 1..499){
            timeS=60
        }else if (updataSize in 500..999){
            timeS=120
        }else if (updataSize>=1000){
            timeS=180
        }else {
            timeS=30
        }
        if (mode=="answer"){
            timeS=120
        }else if (mode=="data"){
        }
        val request = Request.Builder()
            .url("http://${http.domain}:${http.domainPort}/web/api/$robotId?appKey=$appKey&token=$token&data=$data&timestamp=$timestamp")
            .post(formBody)
            .build()
        val client = OkHttpClient.Builder()
            .readTimeout(timeS, TimeUnit.SECONDS)
            .build()
        val call = client.newCall(request)
        call.enqueue(object : Callback {
            // Failure handling depends on batch state. During a batch, "unexpected end of stream
            // on" sends code 9, records the payload in failedUpdate and shows a failed line. A
            // timeout during a batch is recorded the same way; outside a batch it shows a notice.
            override fun onFailure(call: Call, e: IOException) {//发送错误处理机制
                //失败
                println("Failed.")
                println(e.stackTrace.toString())
                val errorMessage = e.message
                println(errorMessage)
                if (errorMessage!=null&&updataSize>0){
                    if (errorMessage.contains("unexpected end of stream on")){
                        handler.sendEmptyMessage(9)
                        failedUpdate.add(data)
                        println("剩余队列：$updataSize 【失败】")
                        println("剩余队列：$updataSize 【失败】")
                        runOnUiThread {
                            val adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter!!
                            msgList.add(Msg("$originData【发送失败】", 1))
                            adapter.notifyItemInserted(msgList.size-1)
                            findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(msgList.size-1)
                        }
                    }
                }
                if ("connect timed out" == e.message) {
                    runOnUiThread {
                        val adapterTimeout = findViewById<RecyclerView>(R.id.recyclerView).adapter!!
                        msgList.add(Msg("连接服务器超时,消息为："+originData, 1))
                        adapterTimeout.notifyItemInserted(msgList.size-1)
                        findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(msgList.size-1)
                    }
                } else if ("timeout" == e.message){
                    if (updataSize>0){
                        failedUpdate.add(data)
                        handler.sendEmptyMessage(9)
                        println("剩余队列：$updataSize 【失败】")
                    }else{
                        runOnUiThread {
                            val adapterTimeout = findViewById<RecyclerView>(R.id.recyclerView).adapter!!
                            msgList.add(Msg("获取回复超时,消息为："+originData, 1))
                            adapterTimeout.notifyItemInserted(msgList.size-1)
                            findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(msgList.size-1)
                        }
                    }
                } else {
                    runOnUiThread {
                        findViewById<ImageButton>(R.id.sendVoiceBtn).isEnabled=true
                        findViewById<Button>(R.id.send_button).isEnabled=true
                        findViewById<LinearLayout>(R.id.settingBtn).isEnabled=true
                    }
                    progressFaile()
                }
            }
            override fun onResponse(call: Call, response: Response) {
                //成功
                println("Success.")
                val mResp = response.body?.string()
                // An empty or missing body is dropped without any notice.
                if ((mResp=="")||(mResp==null)){
                    return
                }
                // An HTML or "Internal Server Error" body counts as a failed send: it is recorded
                // for resending during a batch, a failed line is shown, and the buttons are
                // re-enabled.
                if (mResp.contains("Internal Server Error")||(mResp.contains("<html>"))){
                    println("Response:$mResp")
                    if (updataSize>0){
                        handler.sendEmptyMessage(9)
                        failedUpdate.add(data)
                        println("剩余队列：$updataSize 【失败】")
                    }
                    runOnUiThread {
                        val adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter!!
                        msgList.add(Msg(originData + "【发送失败】", 1))
                        adapter.notifyItemInserted(msgList.size-1)
                        findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(msgList.size-1)
                        findViewById<Button>(R.id.send_button).isEnabled=true
                        findViewById<LinearLayout>(R.id.settingBtn).isEnabled=true
                        findViewById<ImageButton>(R.id.sendVoiceBtn).isEnabled=true
                    }
                }else{
                    val jsonResp =JSONObject(mResp)
                    // retCode -1013 sends code 3 and -1011 sends code 1, each carrying data and
                    // mode so the handler can retry, and both clear tokenReady. -1005 shows retMsg
                    // as a toast and counts as a batch failure.
                    when(jsonResp.getInt("retCode")){
                        -1013->{
                            val msg=Message.obtain()
                            msg.what=3
                            val bundle=Bundle()
                            bundle.putString("data",data)
                            bundle.putString("mode",mode)
                            msg.data=bundle
                            handler.sendMessage(msg)
                            tokenReady=false
                        }
                        -1011->{
                            val msg=Message.obtain()
                            msg.what=1
                            val bundle=Bundle()
                            bundle.putString("data",data)
                            bundle.putString("mode",mode)
                            msg.data=bundle
                            handler.sendMessage(msg)
                            tokenReady=false
                        }
                        -1005->{
                            runOnUiThread {
                                showTip(jsonResp.getString("retMsg"))
                            }
                            if (updataSize>0){
                                handler.sendEmptyMessage(9)
                                failedUpdate.add(data)
                                println("剩余队列：$updataSize 【失败】")
                            }
                        }
                        200->{
                            val dataResp :String=jsonResp.getString("data")
                            var text=JSONObject(dataResp).getString("text")
                            println("获取到的回复：$text")
                            // When the server does not know the answer outside "answer" mode, the
                            // teaching state becomes [originData, info@NoAnswer] and the reply is
                            // replaced by a hint on how to teach.
                            if (text.contains("我不知道哦")&&!mode.contains("answer")){
                                answerLastMsg.clear()
                                answerLastMsg.add(0,originData)
                                text="可以通过说\"你应该说+答案\"的方式教我哦。"
                                answerLastMsg.add("info@NoAnswer")
                            }
                            if (text.contains("我不知道哦")&&mode.contains("answer")){
                                text="请稍候，题目正在生成中...."
                            }
                            // Emoji markers are stripped before display; checkMark may also start
                            // an effect.
                            text=checkMark(text)
                            // The decrement runs for every successful reply, batch or not, and is
                            // clamped at 0. For example, outside a batch 0 becomes −1 and is then
                            // reset to 0.
                            synchronized(this@MainActivity) { updataSize-- }
                            progressAdd(updataSize)
                            println("剩余队列：$updataSize")
                            if (updataSize<=0){
                                updataSize=0
                            }else if (updataSize>0){
                                runOnUiThread {
                                    findViewById<Button>(R.id.send_button).isEnabled=false
                                    findViewById<LinearLayout>(R.id.settingBtn).isEnabled=false
                                    findViewById<ImageButton>(R.id.sendVoiceBtn).isEnabled=false
                                }
                                updataStatus=true
                            }
                            reSendNum=reSendTime
                            when(mode) {
                                "autoChat" -> {
                                    runOnUiThread {
                                        val adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter!!
                                        msgList.add(Msg(text,1))
                                        adapter.notifyItemInserted(msgList.size-1)
                                        findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(msgList.size-1)
                                        // Reading-time estimate in milliseconds: integer division
                                        // of the length by 4, times 1000, plus 2500. For example,
                                        // 10 characters gives 10/4 = 2, so 4500 ms. Code 164
                                        // follows once that time has passed.
                                        val delayTime=(text.length/4*1000+2500).toLong()
                                        if (speakFlag) {
                                            checkAndPlay(text)
                                        }
                                        Handler().postDelayed({
                                            if (text!=""){
                                                handler.sendEmptyMessage(164)
                                            }
                                        },delayTime)
                                    }
                                }
                                "answer" -> {
                                    if (!text.contains("请稍候，题目正在生成中....")){
                                        // Splits the reply into question and solution at 解： or 解:.
                                        // A reply without either sends code 164 right away and
                                        // displays nothing.
                                        val txtList=text.split("解：","解:")
                                        if (txtList.size<2){
                                            handler.sendEmptyMessage(164)
                                            return
                                        }
                                        // The title, with the 第1题: prefix removed, is shown on the
                                        // user's side; the solution follows 2.5 s later as a reply
                                        // and is spoken if speakFlag is set.
                                        val textTitle=txtList[0].replace("第1题:","").trim()
                                        var textAnswer="解：\n"+txtList[1].trim()
                                        runOnUiThread {
                                            val adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter!!
                                            msgList.add(Msg(textTitle,0))
                                            adapter.notifyItemInserted(msgList.size-1)
                                            findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(msgList.size-1)
                                            Handler().postDelayed({
                                                if (textTitle!=""){
                                                    msgList.add(Msg(textAnswer,1))
                                                    adapter.notifyItemInserted(msgList.size-1)
                                                    findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(msgList.size-1)
                                                    if (speakFlag) {
                                                        checkAndPlay(textAnswer)
                                                    }
                                                }
                                            },2500)


                                            Handler().postDelayed({
                                                if (textTitle!=""){
                                                    handler.sendEmptyMessage(164)
                                                }
                                            },(textAnswer.replace("\n","").replace(Regex("\\s"),"").length/4*1000+2500).toLong())
                                        }
                                    }
                                }
                                "chatToRobot"->{
                                    // Forwards the reply with the 0 argument, then shows it
                                    // without speaking.
                                    http.sendMsgToRobot(0,text)
                                    runOnUiThread {
                                        findViewById<TextView>(R.id.voiceResult).text = ""
                                        val adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter!!
                                        msgList.add(Msg(text,1))
                                        adapter.notifyItemInserted(msgList.size-1)
                                        findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(msgList.size-1)
                                    }
                                }
                                else -> {
                                    // Default display for "chat", "updata" and other modes; batch
                                    // entries are sent with speakFlag false, so they are never
                                    // spoken.
                                    runOnUiThread {
                                        findViewById<TextView>(R.id.voiceResult).text = ""
                                        val adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter!!
                                        msgList.add(Msg(text,1))
                                        adapter.notifyItemInserted(msgList.size-1)
                                        findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(msgList.size-1)
                                        if (speakFlag) {
                                            checkAndPlay(text)
                                        }
                                    }
                                }
                            }
                        }
                        else->{
                            runOnUiThread {
                                // Any other retCode is shown together with its code, and counts as
                                // a failure during a batch.
                                val errText=jsonResp.getString("retMsg")+"【发送失败，错误代码"+ jsonResp.getInt("retCode").toString()+"】"
                                val adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter!!
                                msgList.add(Msg(errText, 1))
                                adapter.notifyItemInserted(msgList.size-1)
                                findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(msgList.size-1)
                            }
                            if (updataSize>0){
                                handler.sendEmptyMessage(9)
                                failedUpdate.add(data)
                            }
                        }
                    }
                }
            }
        })
    }
    fun sendMsgToRobot(mode:String, data:String){
    }
    /**
     * Teaching state used by sendMsgToAiServer. [question] means nothing is pending. [question,
     * info@NoAnswer] waits for a taught answer. [rewritten text, info@MhaoAnswer] waits for a yes
     * or no. [question, info@NoAnswer, answer] waits for confirmation of the taught answer.
     */
    var answerLastMsg=ArrayList<String>()
    /**
     * Matched with contains, so the short forms already cover the variants with a full stop.
     */
    var ansMayNot= arrayListOf("不可以","不教","不教你","不可以。","不教。","不教你。")
    var ansYes= arrayListOf("对","对的","是","是的","没错","正确","对。","对的。","是。","是的。","没错。","正确。")
    /**
     * Every word here contains an ansYes word (for example 不对 contains 对), so callers must look at
     * this list before the yes list, or return on it after the yes list.
     */
    var ansNo= arrayListOf("不对","不对的","不是","不是的", "错了", "错误","错","不对。","不对的。","不是。","不是的。","错了。","错误。","错。")
    /**
     * Returns the text unchanged during a batch or when it contains no [/: or [/： marker.
     * Otherwise, full-width colons become ASCII, each marker is taken as seven characters starting
     * at [/: and removed, and the last removed marker picks a random effect.
     */
    fun checkMark(text:String):String{//remove mark,and play effect.
        if (updataStatus){
            return text
        }
        if (!text.contains("[/:") && !text.contains("[/：")){
            return text
        }
        var newText=if (text.contains("：")) text.replace("：",":") else text
        var markString =""
        //统计表情标志的数量
        var markNum=0
        var checkValue=0
        val textLength=text.length
        if (textLength>=0){
            for (i in 0..textLength){
                if (checkValue==0){
                    checkValue=text.indexOf("[/:",0)
                }else if (checkValue>0){
                    checkValue=text.indexOf("[/:",checkValue+1)
                    if (checkValue==-1){//检测无表情标志跳过
                        break
                    }
                }
                markNum++
            }
        }
        //逐个移除表情标志，保留最后一个用于播放效果
        for (i in 0 until markNum){
            val markIndex=newText.indexOf("[/:",0)
            if (markIndex==-1){
                break
            }
            // A marker is assumed to be exactly seven characters: [/: followed by four more.
            markString=newText.substring(markIndex,markIndex+7)
            newText=newText.substring(0,markIndex)+newText.substring(markIndex+7)
        }
        // The effect is picked at random on a background thread, either the rain view or a GIF;
        // both helpers switch to the UI thread for view work.
        Thread {
            when ((0..1).random()) {
                0 -> {
                    playRainView(markString)
                }
                1 -> {
                    playGifImg(markString)
                }
            }
        }.start()
        return newText
    }
    /**
     * Looks up a GIF asset for the marker. If there is none, it falls back to the rain effect. The
     * GIF is loaded from the APK assets with Glide and cleared after 3 s.
     */
    private fun playGifImg(markStringIn:String){//set background image。
        val imgPathList=EmojiRainPlay().getGifPath(this,markStringIn)
        if (imgPathList==null){
            playRainView(markStringIn)
            return
        }
        runOnUiThread {
            Glide.with(this).load("file:///android_asset/$imgPathList").into(findViewById<ImageView>(R.id.gifView))
            Handler().postDelayed({
                runOnUiThread {
                    findViewById<ImageView>(R.id.gifView).setImageDrawable(null)
                }
            },3000)
        }
    }
    /**
     * A marker with no image path does nothing. The bitmap is set on the caller's thread; z = 100
     * lifts the view above other content before it starts.
     */
    private fun playRainView(markStringIn:String){//set background image。
        val imgPathList=EmojiRainPlay().getImgPath(this,markStringIn)
        if (imgPathList==null){
            return
        }else{
            rainView?.setBitmap(imgPathList)
            runOnUiThread {
                rainView?.z = 100f
                rainView?.start(true)
            }
        }
    }
    /**
     * Each time this task runs, it only sends handler code 163.
     */
    var autoGetAnswerTimer: TimerTask = object : TimerTask() {
        override fun run() {
            handler.sendEmptyMessage(163)
        }
    }
    fun checkAndPlay(text:String){
        // Speech happens only when the voice switch is "true" and no batch is running.
        if (UserInfo.voiceSwitch=="true"&&updataStatus==false){
            val forTime= ShareUtil.getString("aliTokenExpireTime",this)
            val timestamp = System.currentTimeMillis()/1000
            // A token counts as valid while the stored expiry in seconds is later than now. In
            // that case TTS is initialised again if it was released, and the current speech is
            // stopped before the new text starts.
            if (forTime!=null&&timestamp<forTime.toLong()){
                if (AliTts.initialized){//有token使用
                    AliTts.stopSpeak()
                    AliTts.startSpeak(text)
                }else{//之前已经初始化过，语音关闭再打开的情况。
                    AliTts.initializedTts(this)
                    AliTts.stopSpeak()
                    AliTts.startSpeak(text)
                }
            }else{//无token需要重新取
                // Without a valid token, a new one is fetched off the UI thread and cached with
                // its expiry before speaking. TTS is initialised only if it is not already.
                Thread {
                    val accessToken = AccessToken(AliTtsConfig.accessKeyId, AliTtsConfig.accessKeySecret)
                    try {
                        accessToken.apply()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    ResToken.resToken=accessToken.token
                    if (!AliTts.initialized){//之前被释放了，需要重新初始化
                        AliTts.initializedTts(this)
                    }
                    val expireTime = accessToken.expireTime
                    ShareUtil.putString("aliToken",ResToken.resToken, context = this@MainActivity)
                    ShareUtil.putString("aliTokenExpireTime",expireTime.toString(), context = this@MainActivity)
                    AliTts.startSpeak(text)
                }.start()
            }
        }
    }

    /**
     * Cancelling the previous toast lets rapid tips replace each other instead of queueing; the
     * application context keeps the toast independent of this activity's window.
     */
    private fun showTip(str: String) {
        if (mToast != null) {
            mToast!!.cancel()
        }
        mToast = Toast.makeText(applicationContext, str, Toast.LENGTH_SHORT)
        mToast!!.show()
    }
    /**
     * Merges the recognizer's partial results. When pgs is "rpl", the sentence numbers in rg from
     * begin to end are replaced, so they are removed before the new text is stored under sn. For
     * example, {1:今天, 2:天起} plus sn 3, rg [2,2], text 天气 gives 今天天气.
     */
    private fun printResult(results: RecognizerResult) {
        val text = JsonParser.parseIatResult(results.resultString)
        var sn: String? = null
        // 读取json结果中的sn字段
        try {
            val resultJson = JSONObject(results.resultString)
            sn = resultJson.optString("sn")
            val pgs = resultJson.optString("pgs")
            val rg = resultJson.optString("rg")
            if (pgs == "rpl") {
                val result = rg.replace("[", "").replace("]", "").split(",")
                val begin = result[0].toInt()
                val end = result[1].toInt()
                for (i in begin..end) {
                    mIatResults.remove("$i")
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        mIatResults[sn!!] = text
        val resultBuffer = StringBuffer()
        for (key in mIatResults.keys) {
            resultBuffer.append(mIatResults[key])
        }
        println(resultBuffer.toString())
        findViewById<TextView>(R.id.voiceResult).text=resultBuffer.toString()
    }
    /**
     * Configures cloud dictation with JSON results. The wpgs setting enables the dynamic
     * correction that makes printResult receive pgs and rg fields. Recordings are saved as
     * msc/iat.wav in the app's external files directory.
     */
    private fun setParam() {//语音识别参数设置
        mIat?.setParameter(SpeechConstant.PARAMS, null)
        // 设置听写引擎
        mIat?.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType)
        // 设置返回结果格式
        mIat?.setParameter(SpeechConstant.RESULT_TYPE, resultType)
        // language is fixed to "zh_cn", so this branch always runs and the accent comes from
        // preferences or defaults to "mandarin".
        if (language == "zh_cn") {
            val lag = mSharedPreferences?.getString("iat_language_preference", "mandarin")
            Log.e(TAG, "language = $language")
            // 设置语言
            mIat?.setParameter(SpeechConstant.LANGUAGE, "zh_cn")
            // 设置语言区域
            mIat?.setParameter(SpeechConstant.ACCENT, lag)
        } else {
            mIat?.setParameter(SpeechConstant.LANGUAGE, language)
        }
        Log.e(TAG, "last language:" + mIat?.getParameter(SpeechConstant.LANGUAGE))
        // 设置听写结果动态修正
        mIat?.setParameter("dwa", "wpgs")
        // 设置语音前端点
        mIat?.setParameter(SpeechConstant.VAD_BOS, "10000")
        // 设置语音后端点
        mIat?.setParameter(SpeechConstant.VAD_EOS, "5000")
        mIat?.setParameter("nunum", "1")
        // 设置标点符号
        mIat?.setParameter(SpeechConstant.ASR_PTT, mSharedPreferences?.getString("iat_punc_preference", "1"))
        // 设置音频保存格式和路径
        mIat?.setParameter(SpeechConstant.AUDIO_FORMAT, "wav")
        mIat?.setParameter(SpeechConstant.ASR_AUDIO_PATH, getExternalFilesDir("msc")?.absolutePath + "/iat.wav")
    }


    /**
     * A second back press within 2 s stops speech, finishes the activity and ends the process; the
     * first press only arms isExit and shows a tip.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isExit){
                AliTts.stopSpeak()
                finish()
                exitProcess(0)
            } else{
                isExit=true
                // Cancelling the old timer leaves only the newest 2 s reset pending.
                if (tExit != null) {
                    tExit!!.cancel() // 将原任务从队列中移除
                }
                tExit = Timer()
                val task: TimerTask = object : TimerTask() {
                    override fun run() {
                        isExit = false
                    }
                }
                showTip("再按一次退出程序")
                tExit!!.schedule(task, 2000) // 2秒内没有再次按下返回键则重置退出标志
                // Returning true consumes the first press so the activity is not closed.
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }
    //危险权限动态申请
    private val permissions= arrayOf(android.Manifest.permission.RECORD_AUDIO)
    private val mPermissionList = ArrayList<String>()
    private val mRequestCode = 1//权限请求码
    /**
     * 1 means recording may start and 0 means a denial was seen. It starts at 1, returns to 1 only
     * when initPermission finds everything granted, and drops to 0 in the permission callback.
     */
    private var permissionsStatus=1
    /**
     * When anything is missing, the whole permissions array is requested, not just the entries
     * collected in mPermissionList.
     */
    private fun initPermission() {
        mPermissionList.clear()//清空没有通过的权限
        //逐个判断你要的权限是否已经通过
        for (i in permissions.indices) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i])//添加还未授予的权限
            }
        }
        //申请权限
        if (mPermissionList.size > 0) {//有权限没有通过，需要申请
            ActivityCompat.requestPermissions(this, permissions, mRequestCode)
        } else {
            permissionsStatus=1
        }
    }
    // 请求权限回调
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Each denied entry sets permissionsStatus to 0 and shows a toast; a grant does not reset
        // the status here, because that is left to the next initPermission check.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // requestCode即所声明的权限获取码，在checkSelfPermission时传入
        if (requestCode == mRequestCode) {

            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionsStatus=0
                    Toast.makeText(this, "您有未授予的权限，可能影响使用", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    /**
     * Assigning filters replaces the field's whole filter array with a single EmojiFilter.
     */
    private fun setEmojiFilter(et: EditText) {
        et.filters = arrayOf<InputFilter>(
            EmojiFilter()
        )
    }

    /**
     * Opens the progress overlay with max set to the number of entries; the OK button stays grey
     * and disabled until progressAdd reports 0 remaining.
     */
    private fun progressStart(howTurn:Int){
        runOnUiThread {
            findViewById<TextView>(R.id.updataRate).text = "当前进度: 0/$howTurn"
            findViewById<ProgressBar>(R.id.updataProBar).max=howTurn
            findViewById<ProgressBar>(R.id.updataProBar).progress=0
            findViewById<Button>(R.id.updataProBarOK).setBackgroundColor(0xffc3c3c3.toInt())
            findViewById<RelativeLayout>(R.id.updataProBarView).visibility = View.VISIBLE
            findViewById<Button>(R.id.updataProBarOK).isEnabled=false
        }
    }

    /**
     * howTurn is the number of entries remaining, so done is max − howTurn. For example, max 8
     * with 6 remaining shows 2/8 and 25.0%. OK is enabled only at 0 remaining.
     */
    fun progressAdd(howTurn: Int){
        runOnUiThread {
            val maxValue=findViewById<ProgressBar>(R.id.updataProBar).max
            val nowValue=maxValue-howTurn
            val percent="%.1f%%".format(100.0/maxValue*nowValue)
            val score = "当前进度: $nowValue/$maxValue"
            findViewById<TextView>(R.id.updataRate).text = score
            findViewById<ProgressBar>(R.id.updataProBar).progress=nowValue
            findViewById<TextView>(R.id.updataPercent).text=percent
            if (howTurn==0){
                findViewById<Button>(R.id.updataProBarOK).setBackgroundColor(0xffc2c6ed.toInt())
                findViewById<Button>(R.id.updataProBarOK).isEnabled=true
            }
        }
    }
    /**
     * Zeroing updataSize also ends the polling loop in readFile; the overlay stays open with a
     * failure text until OK is pressed.
     */
    fun progressFaile(){
        runOnUiThread {
            updataSize=0
            findViewById<TextView>(R.id.updataRate).text = "发送失败"
            findViewById<Button>(R.id.updataProBarOK).setBackgroundColor(0xffc2c6ed.toInt())
            findViewById<Button>(R.id.updataProBarOK).isEnabled=true
        }
    }
    /**
     * Restores the overlay to its initial state, hides it, and re-enables sending, settings and
     * recording.
     */
    private fun progressClose(){
        runOnUiThread {
            updataSize=0
            findViewById<Button>(R.id.send_button).isEnabled=true
            findViewById<LinearLayout>(R.id.settingBtn).isEnabled=true
            findViewById<ImageButton>(R.id.sendVoiceBtn).isEnabled=true
            findViewById<ProgressBar>(R.id.updataProBar).max=100
            findViewById<ProgressBar>(R.id.updataProBar).progress=0
            findViewById<Button>(R.id.updataProBarOK).setBackgroundColor(0xffc3c3c3.toInt())
            findViewById<RelativeLayout>(R.id.updataProBarView).visibility = View.GONE
            findViewById<TextView>(R.id.updataPercent).text="0.0%"
            findViewById<TextView>(R.id.updataRate).text = "当前进度：0/0"
        }
    }

    var upDataTimer: TimerTask = object : TimerTask() {//重发发送失败的消息
        override fun run() {
            // The pending list is copied and cleared before resending, so new failures during the
            // resend are collected for the next run.
            if (failedUpdate.size==0){
            }else{
                val failedSendMsg = ArrayList<String>()
                failedSendMsg.addAll(failedUpdate)
                failedUpdate.clear()
                println("需要重发的消息$failedSendMsg")
                runOnUiThread {
                    val adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter!!
                    msgList.add(Msg("【重发失败消息】", 0))
                    adapter.notifyItemInserted(msgList.size-1)
                    findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(msgList.size-1)//聊天框自动滑到底部
                }
                for (i in failedSendMsg){
                    // originData is recovered by decoding the stored base64 payload, so failure
                    // notices show readable text.
                    postOpenPlatform(UserInfo.appKey, UserInfo.userToken,i,UserInfo.m_modeSD,Base64Kit.decode(i).decodeToString(),speakFlag = true, mode = "updata")
                }
            }
        }
    }
    /**
     * An empty list or one whose first entry is "error" closes the overlay. Otherwise a thread
     * sends entries one after another, starting the next one whenever updataSize changes from its
     * last seen value. The loop stops when updataSize reaches 0 or the entries run out.
     */
    private fun readFile(filePath:String){
        val fileList=readTxtFile(filePath)
        if (fileList.isEmpty()||fileList[0]=="error"){
            progressClose()
        }else{
            // For example, with 3 entries: entry 0 is sent with updataSize 3, a reply drops it to
            // 2 and entry 1 is sent, then 1 and entry 2, then 0 and the loop ends.
            updataSize=fileList.size
            object : Thread() {
                override fun run() {
                    progressStart(updataSize)
                    var lastUpdataSize=updataSize
                    // Batch entries go through sendMsgToAiServer, so they also pass the teaching
                    // and colon rules before reaching postOpenPlatform with speakFlag false.
                    sendMsgToAiServer(fileList[0],speakFlag = false, mode = "updata")
                    var i=0
                    while (updataSize>0){
                        if (updataSize==lastUpdataSize){//wait
                        }else{
                            i++
                            if (updataSize==0||i>=fileList.size){

                                break
                            }else{
                                lastUpdataSize=updataSize
                                sendMsgToAiServer(fileList[i],speakFlag = false, mode = "updata")
                            }
                        }
                    }
                }
            }.start()
            // 读取其中内容，依次发送
        }
    }
    /**
     * Reads the whole file. A read error leaves the text empty, which fails the format check. The
     * text is accepted only if it contains master: (either colon width) or --learn.
     */
    @Throws(Exception::class)
    fun readTxtFile(filePath: String): List<String> {
        var fileReader: FileReader? = null
        var bufferedReader: BufferedReader? = null
        var tempString = ""
        try {
            fileReader = FileReader(File(filePath))
            bufferedReader = BufferedReader(fileReader)
            tempString = bufferedReader.readText()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            bufferedReader?.close()
            fileReader?.close()
        }
        println("读取出来的文件内容是：\r\n"+tempString)
        if (tempString.contains("master：") or tempString.contains("master:") or (tempString.contains("--learn"))){
            // 去重复换行符
            tempString = tempString.replace("\r\n\n", "\r\n")
            // Splits at each master: marker. Pieces that are only a byte-order mark, contain
            // --learn or are empty are dropped; the rest have \r removed, \n turned into \r\n, and
            // are trimmed. For example, --learn\nmaster:问1\nmaster:问2 gives [问1, 问2].
            var fileList=tempString.split("master:", "master：")
            var fileList2=ArrayList<String>()
            for (i in fileList){
                if ((i!="\uFEFF") and (!i.contains("--learn")) and (i!="")){
                    fileList2.add(i.replace("\r","").replace("\n","\r\n").trim())
                }
            }
            println(fileList2)
            return fileList2
        }else{
            // readFile checks only the first element against "error"; the second element holds the
            // message text.
            return arrayListOf("error","文本格式错误，请检查格式")
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val bundle=data?.extras
        // Every return from a child screen rebuilds the adapter and sends code 162, whatever the
        // request or result code.
        refreshAdapter()
        handler.sendEmptyMessage(162)
        // A batch starts only when the returned extras carry updataFile "1". Before reading the
        // file, it marks batch state, sends code 1 with empty data and mode "updata", and disables
        // the input controls.
        if (data!=null&&bundle?.get("updataFile").toString()=="1"){
            val filePath=if (bundle!=null){bundle.get("filePath")}else{null}.toString()
            if (filePath!=""){
                updataStatus=true
                val msg=Message.obtain()
                msg.what=1
                val bundle=Bundle()
                bundle.putString("data","")
                bundle.putString("mode","updata")
                msg.data=bundle
                handler.sendMessage(msg)
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.settingBtn).isEnabled=false
                    findViewById<Button>(R.id.send_button).isEnabled=false
                    findViewById<ImageButton>(R.id.sendVoiceBtn).isEnabled=false
                }
                readFile(filePath)
            }
        }
    }
    /**
     * A new MsgAdapter wraps the same msgList, so a full rebind shows any entries added while this
     * activity was in the background.
     */
    fun refreshAdapter(){
        runOnUiThread {
            val adapter = MsgAdapter(msgList)
            findViewById<RecyclerView>(R.id.recyclerView).adapter=adapter
            adapter.notifyDataSetChanged()
            findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(msgList.size-1)//聊天框自动滑到底部
        }
    }
}
