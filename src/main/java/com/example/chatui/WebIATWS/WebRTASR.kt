/*
 * Streams microphone audio to a real-time speech-recognition WebSocket and posts the recognized
 * text to MainActivity's handler as chat messages. start() signs the request and opens the socket;
 * the listener's onOpen starts recording, and run() loops on a background thread, sending PCM
 * chunks as binary frames. Text frames with action "result" are flattened by getContent and passed
 * to a main-looper Handler, which waits 2 seconds for newer partial results before cutAndSendMsg
 * splits the text into sentences. onFailure stops recording and asks the same handler to reconnect
 * one second later.
 */
package com.example.chatui.WebIATWS

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.annotation.RequiresApi
import com.example.chatui.MainActivity
import com.example.chatui.util.EncryptUtil
import com.example.chatui.util.IndirectClass
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.LinkedHashMap
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString
import org.json.JSONObject

class WebRTASR {
    private var indirect: IndirectClass? = null
    var activity: MainActivity? = null
    var context: Context? = null

    // 开放平台应用的信息 applicationId、apiKey 和 apiSecret  可从控制台获取
    val appid = "YOUR_APP_ID"

    //当前时间戳(秒)
    var globalTime = System.currentTimeMillis() / 1000

    /**
     * Handler message codes: actionEmpty does nothing when handled and actionFail calls start()
     * again; recognition results use what = 1.
     */
    private val actionEmpty = 1400
    private val actionFail = 1401

    private val mIatResults = LinkedHashMap<String, String>()             // 识别结果
    private var tSendAnswer: Timer? = null
    /**
     * Written by the socket callbacks and read on the recording thread at every loop pass, hence
     * volatile; clearing it ends run().
     */
    @Volatile
    private var isRecord = false
    /**
     * Filled by creatAudioRecord from getMinBufferSize and used as the capacity of run()'s read
     * buffer, so it is only meaningful once a recorder has been created.
     */
    private var bufferSizeInBytes: Int = 0
    val AUDIO_INPUT = MediaRecorder.AudioSource.MIC
    /**
     * 8000 Hz, 16-bit, mono PCM is 16000 bytes per second, so 40 ms of audio is 640 bytes.
     */
    val AUDIO_SAMPLE_RATE: Int = 8000
    val CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
    val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT
    var resultText: String = ""

    var mSocket: WebSocket? = null
    private lateinit var handler: Handler
    init {
        // Bound to the main looper, so socket callbacks (OkHttp threads) hand results over here
        // and the timer logic below runs on the main thread.
        handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    actionEmpty->{}
                    actionFail->{
                        start()
                    }
                    // Debounces partial results: each new text replaces the pending one and
                    // restarts a 2000 ms timer, so only the text that stays unchanged for 2
                    // seconds reaches cutAndSendMsg.
                    1->{
                        var  bundle = msg.data
                        var data = bundle?.get("data").toString()
                        // 新的一句（不是上一句的延续）到来时，先发出上一句
                        if (sendAnswerTimer.cancel() && !data.startsWith(pendingText)) sendAnswerTimer.run()
                        tSendAnswer?.cancel()
                        pendingText = data

                        sendAnswerTimer = object :TimerTask(){
                            override fun run() {
                                // A missing "data" entry becomes the string "null" through
                                // toString(), so that case is filtered out along with empty text.
                                if(data!="" && data.isNotEmpty() &&data!="null"){
                                    cutAndSendMsg(data)
                                }
                            }
                        }
                        tSendAnswer = Timer()
                        tSendAnswer!!.schedule(sendAnswerTimer,2000)
                    }
                }
            }
        }
    }
    /**
     * Never scheduled, so cancel() on it returns false and the first result flushes nothing.
     */
    var sendAnswerTimer: TimerTask = object : TimerTask() {
        override fun run() {}
    }
    /**
     * Text held by the currently scheduled task; the prefix test above compares against it.
     */
    private var pendingText = ""

    //录音
    @RequiresApi(Build.VERSION_CODES.M)
    fun startRecordAndFile() {
        //在子线程中录音
        if(audioRecord==null){
            // The recorder is created lazily and set back to null after release, so each new
            // connection builds a fresh one.
            creatAudioRecord()
        }
        audioRecord!!.startRecording()
        isRecord = true
        // Inside the lambda, run() resolves to this class's run(), not to a Runnable method, so
        // the capture loop runs on the new thread.
        Thread {
           run()
         }.start()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    @Synchronized
    private fun stopRecordAndFile() {
        if(audioRecord!=null){
            //停止录音，回收AudioRecord对象，
            isRecord = false
            audioRecord!!.stop()
            audioRecord!!.release()
            audioRecord = null
        }
    }

    /**
     * Null means no active recorder; run() exits when it sees null.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private var audioRecord: AudioRecord? = null
    // 获取录音对象实例
    @RequiresApi(Build.VERSION_CODES.M)
    private fun creatAudioRecord() {
        //根据定义好的几个参数，来获取合适的缓冲大小
        bufferSizeInBytes = AudioRecord.getMinBufferSize(
            AUDIO_SAMPLE_RATE,
            CHANNEL_CONFIG, AUDIO_FORMAT
        )
        //实例化AudioRecord
        audioRecord = AudioRecord(
            AUDIO_INPUT, AUDIO_SAMPLE_RATE,
            CHANNEL_CONFIG, AUDIO_FORMAT, bufferSizeInBytes
        )
    }
    @RequiresApi(Build.VERSION_CODES.M)
    private fun run() {
        val data = ByteBuffer.allocateDirect(bufferSizeInBytes).order(ByteOrder.LITTLE_ENDIAN)
        while (isRecord) {
        // If the recorder was released and nulled, the elvis operator returns from run() and the
        // thread ends.
        val readSize: Int = synchronized(this) { audioRecord?.read(data, data.capacity()) } ?: return
        if (readSize == AudioRecord.ERROR_INVALID_OPERATION || readSize == AudioRecord.ERROR_BAD_VALUE) {
            println("Could not read audio data.")
        } else {
            //发送音频
            val audioBytes = data.toByteString()
            val send = sendByteData(audioBytes)
            println("RTASR:send=$send")
            // 清除缓冲区内的数据
            data.clear()
        }
        //延时
        Thread.sleep(40)
        }
    }


    private inner class EchoWebSocketListener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            super.onOpen(webSocket, response)
            // Storing the socket here is what lets sendByteData start returning true.
            mSocket = webSocket
            // Cancels a reconnect still pending from an earlier failure.
            handler.removeMessages(actionFail)
            handler.sendEmptyMessage(actionEmpty)
            startRecordAndFile()
            println("连接成功！")
            // Posting empty text flushes any pending sentence from an earlier session and resets
            // pendingText to ""; the timer it schedules sends nothing.
            val bundle = Bundle()
            bundle.putString("data","")
            val msg = Message.obtain()
            msg.what = 1
            msg.data = bundle
            handler.sendMessage(msg)
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            super.onMessage(webSocket, bytes)
            println("receive bytes:" + bytes.hex())
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)
            val jsonObject = JSONObject(text)
            // Expects an "action" field; getString throws if it is missing, and unknown actions
            // are ignored.
            when (jsonObject.getString("action")) {
                "started" -> {
                    // 握手成功
                    println("握手成功！sid: " + jsonObject.getString("sid"))
                }
                "result" -> {
                    // 转写结果
                    var resultTextTemp = getContent(jsonObject.getString("data"))
                    val bundle = Bundle()
                    bundle.putString("data",resultTextTemp)
                    val msg = Message.obtain()
                    msg.what = 1
                    msg.data = bundle
                    handler.sendMessage(msg)
                }
                "error" -> {
                    // 连接发生错误
                    println("Error: $text")
                }
            }

        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosed(webSocket, code, reason)
            stopRecordAndFile()
            println("closed:$reason")
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosing(webSocket, code, reason)
            println("closing:$reason")
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            super.onFailure(webSocket, t, response)
            stopRecordAndFile()
            // Reconnects after 1000 ms via actionFail; a later successful onOpen removes any
            // still-queued retry.
            handler.sendEmptyMessageDelayed(actionFail, 1000)
            println("failure:" + t.message)
        }
    }

    private fun start() {
        // 当前 utc 时间戳
        val ts = System.currentTimeMillis() / 1000
        // Signature derived from appid, the key and the current epoch seconds; the server receives
        // ts alongside it.
        val signa = EncryptUtil.createSigna(appid, "YOUR_API_KEY", ts)
        val keys = arrayListOf("appid", "ts", "signa")
        val values = arrayListOf(appid, ts, signa)
        var paramsStr = ""
        // Builds "appid=A&ts=T&signa=S": the first pair has no leading ampersand, the rest do.
        for ((i, k) in keys.withIndex()) {
            paramsStr += if (i == 0) "$k=${values[i]}" else "&$k=${values[i]}"
        }
        val client = OkHttpClient.Builder()
            .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
            .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
            .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
            .build()
        val request = Request.Builder()
            .url("wss://rtasr.xfyun.cn/v1/ws?$paramsStr")
            .build()
        val webSocketListener = EchoWebSocketListener()
        client.newWebSocket(request, webSocketListener)
        client.dispatcher.executorService.shutdown()
    }

    fun runWebSocket() {
        // Takes context and activity from a static holder on MainActivity; the cast throws if that
        // activity is non-null but of another type.
        indirect = MainActivity.indirectClass
        context = indirect?.contxt
        activity = indirect?.activity as MainActivity?

        start()
    }
      fun cutAndSendMsg(data: String){
          //将当前聊天消息分割
          resultText = data
          // Epoch seconds of the most recent delivery.
          globalTime = System.currentTimeMillis()/ 1000
          // Splits on "。", then ".", then "?", then "？", each piece keeping its mark. "你好。在吗？ok"
          // yields "你好。", "在吗？" and then the leftover "ok". Because the passes run in this order,
          // "a?b。" goes out whole from the first pass.
          if(resultText.contains("。")){
              var count = 0
              count = findNumOfSign("。",resultText)

              for(i in 0 until count){
                  var end = resultText.indexOf("。", 0)
                  if(end==-1) break
                  var sentence =resultText.substring(0,end+1)
                  // A piece made only of the mark is dropped rather than posted as its own
                  // message.
                  if(sentence!="。"){
                      val bundle = Bundle()
                      bundle.putString("data", sentence)
                      val msg = Message.obtain()
                      // what = 5 is the code MainActivity's handler receives for these messages.
                      msg.what =5  //对方
                      msg.data = bundle
                      activity?.handler?.sendMessage(msg)
                  }
                  resultText = resultText.substring(end+1)
              }
          }
          if(resultText.contains(".")){
              var count = 0
              count = findNumOfSign(".",resultText)

              for(i in 0 until count){
                  var end = resultText.indexOf(".", 0)
                  if(end==-1) break
                  var sentence =resultText.substring(0,end+1)
                  if(sentence!="."){
                      val bundle = Bundle()
                      bundle.putString("data", sentence)
                      val msg = Message.obtain()
                      msg.what =5  //对方
                      msg.data = bundle
                      activity?.handler?.sendMessage(msg)
                  }
                  resultText = resultText.substring(end+1)
              }
          }
          if(resultText.contains("?")){
              var count = 0
              count = findNumOfSign("?",resultText)

              for(i in 0 until count){
                  var end = resultText.indexOf("?", 0)
                  if(end==-1) break
                  var sentence =resultText.substring(0,end+1)
                  if(sentence!="?"){
                      val bundle = Bundle()
                      bundle.putString("data", sentence)
                      val msg = Message.obtain()
                      msg.what =5  //对方
                      msg.data = bundle
                      activity?.handler?.sendMessage(msg)
                  }
                  resultText = resultText.substring(end+1)
              }
          }
          if(resultText.contains("？")){
              var count = 0
              count = findNumOfSign("？",resultText)

              for(i in 0 until count){
                  var end = resultText.indexOf("？", 0)
                  if(end==-1) break
                  var sentence =resultText.substring(0,end+1)
                  if(sentence!="？"){
                      val bundle = Bundle()
                      bundle.putString("data", sentence)
                      val msg = Message.obtain()
                      msg.what =5  //对方
                      msg.data = bundle
                      activity?.handler?.sendMessage(msg)
                  }
                  resultText = resultText.substring(end+1)
              }
          }
          // Whatever follows the last mark is posted as a final message.
          if(resultText!=""){
              val bundle = Bundle()
              bundle.putString("data", resultText)
              val msg = Message.obtain()
              msg.what =5  //对方
              msg.data = bundle
              activity?.handler?.sendMessage(msg)
          }
      }
    fun sendData(data: String){
        // Blank strings and calls before the socket opens are skipped.
        if(mSocket!=null && data.isNotEmpty()){
            mSocket?.send(data)
        }
    }

    /**
     * True only means a socket was set; the boolean from send() is not returned.
     */
    fun sendByteData(data: ByteString):Boolean{
        if(mSocket!=null){
            mSocket?.send(data)
            return true
        }
        return false
    }

     /**
      * Concatenates every "w" found at cn.st.rt[].ws[].cw[]. For
      * {"cn":{"st":{"rt":[{"ws":[{"cw":[{"w":"你"}]},{"cw":[{"w":"好"}]}]}]}}} the result is "你好".
      */
     fun getContent(message: String?):String? {
         val sb = StringBuffer()
         try {
             val resultJson = JSONObject(message)
             val st = resultJson.getJSONObject("cn").getJSONObject("st")
             val rtArr = st.getJSONArray("rt")
             for (i in 0 until rtArr.length()) {
                 val wsArr = rtArr.getJSONObject(i).getJSONArray("ws")
                 for (j in 0 until wsArr.length()) {
                     val cwArr = wsArr.getJSONObject(j).getJSONArray("cw")
                     for(k in 0 until cwArr.length()){
                         val wObj = cwArr.getJSONObject(k)
                         val wStr = wObj.getString("w")
                         sb.append(wStr)
                     }
                 }
             }
         } catch (e: Exception) {
             // Any parse error, including a null message, returns the input unchanged.
             return message
         }
         return sb.toString()
     }

    /**
     * Each pass takes the next index of sign after the previous one. For "a。b。" and "。": j becomes
     * 1 (num 1), then 3 (num 2), then -1, so it returns 2. cutAndSendMsg also stops its loop when
     * indexOf returns -1.
     */
    fun findNumOfSign(sign:String,str: String):Int{
        var i = 0
        var j = 0
        var num = 0
        var len = str.length

        while(i<=len){
            if (j == -1)
                break
            else if (j == 0)
            {
                j = str.indexOf(sign, 0)
                num++
            }
            else if (j > 0)
            {
                j = str.indexOf(sign, j + 1)
                if (j == -1)
                    break
                num++
            }
            i++
        }
        return num
    }
}
