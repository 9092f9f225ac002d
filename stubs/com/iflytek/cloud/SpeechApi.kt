// Stand-in for the vendor's speech SDK (com.iflytek.cloud): the listener, result, error and
// constant types that the app's speech recogniser code uses.
package com.iflytek.cloud

import android.os.Bundle

/**
 * Holds the error codes, parameter keys, callback interfaces and result and error types that the
 * recogniser code passes around.
 */
object ErrorCode {
    const val SUCCESS = 0
    const val MSP_ERROR_NO_DATA = 10118
}

object SpeechConstant {
    const val PARAMS = "params"
    const val ENGINE_TYPE = "engine_type"
    const val RESULT_TYPE = "result_type"
    const val LANGUAGE = "language"
    const val ACCENT = "accent"
    const val VAD_BOS = "vad_bos"
    const val VAD_EOS = "vad_eos"
    const val ASR_PTT = "asr_ptt"
    const val AUDIO_FORMAT = "audio_format"
    const val ASR_AUDIO_PATH = "asr_audio_path"
}

fun interface InitListener {
    fun onInit(code: Int)
}

interface RecognizerListener {
    fun onVolumeChanged(volume: Int, data: ByteArray)
    fun onBeginOfSpeech()
    fun onError(error: SpeechError)
    fun onEndOfSpeech()
    fun onResult(results: RecognizerResult, isLast: Boolean)
    fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?)
}

class RecognizerResult(val resultString: String)

class SpeechError(val errorCode: Int, private val description: String) {
    fun getPlainDescription(showCode: Boolean) = if (showCode) "$description（错误码：$errorCode）" else description
}
