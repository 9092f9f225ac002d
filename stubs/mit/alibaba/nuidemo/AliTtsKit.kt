// Stand-in for the speech synthesis demo kit (mit.alibaba.nuidemo.AliTtsKit). There is no speech
// service or speaker here: what would be spoken is recorded in `spoken`, and, as the service
// does, a missing or expired token speaks nothing.
package mit.alibaba.nuidemo

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList
import mit.alibaba.nuidemo.token.AccessToken
import mit.alibaba.nuidemo.token.ResToken

class AliTtsKit {
    @Volatile
    var initialized = false
        private set
    @Volatile
    var speaking = false
        private set
    val spoken = CopyOnWriteArrayList<String>()

    fun initializedTts(context: Context) {
        initialized = true
    }

    fun startSpeak(text: String) {
        if (!initialized || !AccessToken.isValid(ResToken.resToken)) {
            println("语音合成失败：未初始化或token无效")
            return
        }
        spoken.add(text)
        speaking = true
    }

    fun stopSpeak() {
        speaking = false
    }
}
