// Stand-in for the vendor's speech recogniser (com.iflytek.cloud.SpeechRecognizer). There is no
// microphone or recognition service here: the words that a test or run puts in `userSpeech` are
// what the user says while listening, and they come back in the vendor's JSON result format
// (with "dwa"="wpgs": a partial result, then its replacement by the whole sentence).
package com.iflytek.cloud

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject

class SpeechRecognizer private constructor() {
    private val params = HashMap<String, String?>()
    private var listener: RecognizerListener? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setParameter(key: String, value: String?): Boolean {
        if (key == SpeechConstant.PARAMS && value == null) {
            params.clear()
        } else {
            params[key] = value
        }
        return true
    }

    fun getParameter(key: String): String? = params[key]

    fun startListening(listener: RecognizerListener): Int {
        this.listener = listener
        userSpeech = ""
        mainHandler.post { listener.onBeginOfSpeech() }
        return ErrorCode.SUCCESS
    }

    // 结束说话：识别已说的话并返回结果
    fun stopListening() {
        val l = listener ?: return
        listener = null
        val words = userSpeech
        mainHandler.post {
            l.onVolumeChanged(if (words.isEmpty()) 0 else 10, ByteArray(0))
            if (words.isBlank()) {
                l.onError(SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦"))
                return@post
            }
            l.onEndOfSpeech()
            if (params["dwa"] == "wpgs" && words.length > 1) {
                l.onResult(RecognizerResult(result(1, words.substring(0, words.length / 2), "apd", null)), false)
                l.onResult(RecognizerResult(result(2, words, "rpl", JSONArray(listOf(1, 1)))), true)
            } else {
                l.onResult(RecognizerResult(result(1, words, null, null)), true)
            }
        }
    }

    fun cancel() {
        listener = null
    }

    private fun result(sn: Int, words: String, pgs: String?, rg: JSONArray?): String {
        val ws = JSONArray()
        for (word in words) {
            ws.put(JSONObject().put("bg", 0).put("cw", JSONArray().put(JSONObject().put("w", word.toString()).put("sc", 0))))
        }
        val json = JSONObject().put("sn", sn).put("ls", pgs != "apd").put("bg", 0).put("ed", 0).put("ws", ws)
        if (pgs != null) {
            json.put("pgs", pgs)
        }
        if (rg != null) {
            json.put("rg", rg)
        }
        return json.toString()
    }

    companion object {
        // 用户对着麦克风说的话
        @Volatile
        var userSpeech = ""

        fun createRecognizer(context: Context, listener: InitListener?): SpeechRecognizer {
            val recognizer = SpeechRecognizer()
            listener?.onInit(ErrorCode.SUCCESS)
            return recognizer
        }
    }
}
