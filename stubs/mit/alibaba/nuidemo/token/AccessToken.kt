// Stand-in for the speech synthesis demo kit's token service (mit.alibaba.nuidemo.token): issues
// tokens that expire, and remembers them so that the synthesis stand-in can check them.
package mit.alibaba.nuidemo.token

import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class AccessToken(private val accessKeyId: String, private val accessKeySecret: String) {
    var token: String? = null
        private set
    var expireTime = 0L      // 到期时间（秒）
        private set

    @Throws(IOException::class)
    fun apply() {
        if (accessKeyId.isEmpty() || accessKeySecret.isEmpty()) {
            throw IOException("access key missing")
        }
        token = UUID.randomUUID().toString().replace("-", "")
        expireTime = System.currentTimeMillis() / 1000 + LIFETIME
        issued[token!!] = expireTime
    }

    companion object {
        private const val LIFETIME = 24 * 3600L
        private val issued = ConcurrentHashMap<String, Long>()

        fun isValid(token: String?): Boolean {
            val expire = issued[token ?: return false] ?: return false
            return System.currentTimeMillis() / 1000 < expire
        }
    }
}
