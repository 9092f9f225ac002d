// Stand-in for the app's servers, which can't be had here: the account, token and chat server
// (Http.domain), the invite and points server (Http.inviteDomain) and the robot
// (Http.sendMsgToRobot), on one port. It keeps its state in memory, learns what it is taught and
// answers "我不知道哦" otherwise. Start alone: see README.md.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONObject

/**
 * Serves one handler for every request on the loopback address. It records the URI and returns a
 * head image when the path matches an account's image path. Otherwise it routes by path, with
 * query and form-body parameters merged, to handlers that build a JSON reply of retCode, retMsg
 * and optional data, and a null reply or thrown exception becomes a 404. All state is kept in
 * memory, mostly in concurrent maps shared by the pooled request threads. API tokens are bound to
 * their appKey and last two hours on a clock shifted by timeOffset. Chat learns answers from
 * teaching phrasings and otherwise replies with what it has learned.
 */
class StandInServer(port: Int = 0) {
    class Account(val name: String, var password: String, val id: String) {
        var token = newToken()
        var petName = name
        var deviceNo = ""
        var img: ByteArray? = null
    }

    class InviteUser(val code: Long) {
        var inviter = 0L
        var points = 0
    }

    private class ApiToken(val user: String, val appKey: String, val expires: Long)

    val accounts = ConcurrentHashMap<String, Account>()
    val sms = ConcurrentHashMap<String, String>()           // 手机号 -> 最近发出的验证码
    val invites = ConcurrentHashMap<String, InviteUser>()   // 邀请码服务器的用户
    val robotCommands = CopyOnWriteArrayList<String>()      // 机器人收到的指令，"mode:data"
    val requestUris = CopyOnWriteArrayList<String>()        // 收到的每个请求的路径和查询串
    @Volatile
    var timeOffset = 0L                                     // 服务器时钟与本机时钟之差（毫秒）
    private val apiTokens = ConcurrentHashMap<String, ApiToken>()
    private val taught = ConcurrentHashMap<String, String>()
    private val nextId = AtomicLong(1)
    private val nextInviteCode = AtomicLong(100001)
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val port: Int get() = server.address.port

    init {
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            requestUris.add(exchange.requestURI.toString())
            val img = accounts.values.firstOrNull { "/" + imgPath(it) == path }?.img
            val reply = try {
                if (img == null) route(exchange) else null
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            when {
                img != null -> send(exchange, 200, img, "image/jpeg")
                reply == null -> send(exchange, 404, "404 Not Found".toByteArray(), "text/plain")
                else -> send(exchange, 200, reply.toString().toByteArray(), "application/json;charset=utf-8")
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    // 邀请码服务器上该用户的邀请码
    fun inviteCodeOf(user: String) = inviteUser(user).code

    private fun now() = System.currentTimeMillis() + timeOffset

    private fun route(exchange: HttpExchange): JSONObject? {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().decodeToString()
        val p = params(exchange.requestURI.rawQuery)
        if (exchange.requestHeaders.getFirst("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true) {
            p.putAll(params(body))
        }
        return when (path) {
            "/web/user/getClientVericode" -> vericode(p.getValue("userName"))
            "/web/user/clientRegister" -> register(p.getValue("userName"), p.getValue("password"))
            "/web/user/clientLogin" -> login(p)
            "/web/user/getClientDeviceNo" -> accounts[p["userName"]]?.let { ret(200, "成功", it.deviceNo) } ?: ret(303, "用户不存在")
            "/web/userInfo/modifyClientPwd" -> modifyPassword(p)
            "/web/userInfo/modifyClientName" -> modifyName(p)
            "/web/auth/token" -> token(p)
            "/web/auth/refresh" -> refresh(p)
            "/web/api/chat", "/web/api/simple", "/web/api/deep" -> chat(p)
            "/getUserInfo" -> userInfo(JSONObject(body))
            "/registUser" -> registUser(JSONObject(body))
            "/robot" -> robot(p.getValue("mode"), p.getValue("data"))
            else -> null
        }
    }

    private fun vericode(userName: String): JSONObject {
        val code = (100000..999999).random().toString()
        sms[userName] = code
        println("短信验证码 -> $userName: $code")
        return ret(200, "发送成功", code + "_" + now())
    }

    private fun register(userName: String, password: String): JSONObject {
        val account = Account(userName, password, nextId.getAndIncrement().toString())
        if (accounts.putIfAbsent(userName, account) != null) {
            return ret(303, "该手机号已注册")
        }
        return ret(200, "注册成功", JSONObject().put("id", account.id).put("token", account.token))
    }

    private fun login(p: Map<String, String>): JSONObject {
        val account = accounts[p["userName"]] ?: return ret(303, "用户不存在")
        // 验证码登录（type 2）的验证码由客户端核对
        if (p["type"] != "2" && account.password != p["password"]) {
            return ret(303, "密码错误")
        }
        account.deviceNo = p["deviceNo"] ?: ""
        account.token = newToken()
        val img = if (account.img == null) "" else imgPath(account)
        return ret(200, "登录成功", JSONObject().put("name", account.name).put("token", account.token)
            .put("petName", account.petName).put("id", account.id).put("img", img))
    }

    private fun imgPath(account: Account) = "group1/M00/head_${account.id}.jpg"

    private fun accountOf(p: Map<String, String>): Account? {
        val account = p["userName"]?.let { accounts[it] } ?: accounts.values.firstOrNull { it.id == p["id"] }
        return account?.takeIf { it.token == p["token"] }
    }

    private fun modifyPassword(p: Map<String, String>): JSONObject {
        val account = accountOf(p) ?: return ret(303, "登录已失效，请重新登录")
        if (account.password != p["pwd"]) {
            return ret(303, "原密码错误")
        }
        account.password = p.getValue("newPassword")
        return ret(200, "密码修改成功")
    }

    private fun modifyName(p: Map<String, String>): JSONObject {
        val account = accountOf(p) ?: return ret(303, "登录已失效，请重新登录")
        account.petName = p.getValue("petName")
        return ret(200, "昵称修改成功")
    }

    private fun token(p: Map<String, String>): JSONObject {
        val user = p["userName"]
        if (user == null || !accounts.containsKey(user)) {
            return ret(303, "用户不存在")
        }
        return issue(user, p["appKey"] ?: "")
    }

    private fun refresh(p: Map<String, String>): JSONObject {
        val old = apiTokens.remove(p["token"]) ?: return ret(-1011, "token无效")
        return issue(old.user, old.appKey)
    }

    private fun issue(user: String, appKey: String): JSONObject {
        val token = newToken()
        apiTokens[token] = ApiToken(user, appKey, now() + TOKEN_LIFETIME)
        return ret(200, "成功", JSONObject().put("token", token))
    }

    private fun chat(p: Map<String, String>): JSONObject {
        val token = apiTokens[p["token"]] ?: return ret(-1011, "token无效")
        if (token.appKey != p["appKey"]) {
            return ret(-1002, "appKey无效")
        }
        if (now() > token.expires) {
            return ret(-1013, "token已过期")
        }
        val text = Base64.getDecoder().decode(p.getValue("data")).decodeToString().trim()
        if (text.length > MAX_MESSAGE) {
            return ret(-1005, "消息过长，请分开发送")
        }
        return ret(200, "成功", JSONObject().put("text", answer(text)).toString())
    }

    // 学习“问题你应该说答案”“问题？答：答案”“问题？解：步骤”，其余按学过的回答
    private fun answer(text: String): String {
        TEACH_SAY.matchEntire(text)?.let {
            taught[key(it.groupValues[1])] = it.groupValues[2].trim()
            return "好的，我记住了"
        }
        TEACH_ANSWER.matchEntire(text)?.let {
            taught[key(it.groupValues[1])] = it.groupValues[2].trim()
            return "好的，我记住了"
        }
        TEACH_SOLVE.matchEntire(text)?.let {
            taught[key(it.groupValues[1])] = it.groupValues[1].trim() + "解：" + it.groupValues[2].trim()
            return "好的，我学会了"
        }
        return taught[key(text)] ?: "我不知道哦"
    }

    private fun key(question: String) = question.trim().trimEnd('?', '？', '。', '.', ' ')

    private fun inviteUser(user: String) = invites.computeIfAbsent(user) { InviteUser(nextInviteCode.getAndIncrement()) }

    private fun userInfo(request: JSONObject): JSONObject {
        val user = inviteUser(request.getString("userNameId"))
        if (user.inviter == 0L) {
            return ret(303, "请先填写邀请人的邀请码")
        }
        return ret(200, "成功").put("points", user.points).put("registerCode", user.code).put("invitationCode", user.inviter)
    }

    private fun registUser(request: JSONObject): JSONObject {
        val user = inviteUser(request.getString("userNameId"))
        val code = request.getLong("invitationCode")
        val inviter = invites.values.firstOrNull { it.code == code } ?: return ret(303, "邀请码不存在")
        synchronized(user) {
            when {
                inviter === user -> return ret(303, "不能填写自己的邀请码")
                user.inviter != 0L -> return ret(303, "已经填写过邀请码")
            }
            user.inviter = code
        }
        synchronized(inviter) { inviter.points += INVITE_POINTS }
        return ret(200, "注册成功")
    }

    private fun robot(mode: String, data: String): JSONObject {
        robotCommands.add("$mode:$data")
        println("机器人收到指令 -> $mode:$data")
        return ret(200, "收到指令：$data")
    }

    private fun ret(code: Int, msg: String, data: Any? = null): JSONObject {
        val json = JSONObject().put("retCode", code).put("retMsg", msg)
        return if (data == null) json else json.put("data", data)
    }

    private fun params(query: String?): MutableMap<String, String> {
        val map = HashMap<String, String>()
        for (pair in query?.split("&") ?: emptyList()) {
            val i = pair.indexOf('=')
            if (i > 0) {
                map[URLDecoder.decode(pair.substring(0, i), "UTF-8")] = URLDecoder.decode(pair.substring(i + 1), "UTF-8")
            }
        }
        return map
    }

    private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        private const val TOKEN_LIFETIME = 2 * 3600 * 1000L
        private const val MAX_MESSAGE = 500
        private const val INVITE_POINTS = 10
        private val TEACH_SAY = Regex("(.+?)你应该说(.+)", RegexOption.DOT_MATCHES_ALL)
        private val TEACH_ANSWER = Regex("(.+?)[?？]?\\s*答[:：](.+)", RegexOption.DOT_MATCHES_ALL)
        private val TEACH_SOLVE = Regex("(.+?[?？]?)\\s*解[:：](.+)", RegexOption.DOT_MATCHES_ALL)

        private fun newToken() = UUID.randomUUID().toString().replace("-", "")

        // 单独启动：端口取自设置 chatui.server（主机:端口）
        @JvmStatic
        fun main(args: Array<String>) {
            val port = (System.getProperty("chatui.server") ?: "localhost:8080").substringAfter(":").toInt()
            StandInServer(port).start()
            println("Stand-in server listening on localhost:$port")
        }
    }
}
