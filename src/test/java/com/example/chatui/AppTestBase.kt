/*
 * Shared base for Robolectric tests that drive the real screens against StandInServer. Before each
 * test it starts a fresh server, points chatui.server at it and resets process-wide state left by
 * the previous test; after each test it stops the servers. The helpers click and type through
 * views and move between activities. waitFor bridges the paused main looper and real network
 * threads by alternating short looper advances with real sleeps.
 */
package com.example.chatui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import com.example.chatui.userInfo.UserInfo
import com.example.chatui.util.ShareUtil
import com.iflytek.cloud.SpeechRecognizer
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.Permission
import java.time.Duration
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.Billing
import standin.StandInServer

/** Starts the stand-in server for each test and drives the app as a user does. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var server: StandInServer
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = StandInServer().start()
        // Http reads this when it is constructed, so only instances made after this line use the
        // new port.
        System.setProperty("chatui.server", "localhost:${server.port}")
        // each test has a new application: forget the preferences cached from the last one
        ShareUtil::class.java.getDeclaredField("sps").apply { isAccessible = true }.set(ShareUtil, null)
        // UserInfo is static and outlives each test, so these fields are set back to the values
        // the object starts with.
        UserInfo.apply {
            username = ""; userToken = ""; appKey = "YOUR_APP_KEY"; m_modeSD = 10; voiceSwitch = "true"
            getAnswerFlag = "false"; autoChatFlag = "false"; tpRobot = "false"; permissionsGet = 0; mActivity = null
        }
        SpeechRecognizer.userSpeech = ""
        Billing.paid = false
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private var errorPages: HttpServer? = null

    @After
    fun stopServer() {
        server.stop()
        errorPages?.stop(0)
    }

    /** Points the app at a server that answers every request with this error page. */
    fun serveErrorPage(page: String) {
        errorPages = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { exchange ->
                val bytes = page.toByteArray()
                // The status is always 502. A length of -1 tells HttpServer to send no body, which
                // an empty page needs because 0 would mean chunked.
                exchange.sendResponseHeaders(502, if (bytes.isEmpty()) -1 else bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
        // Overrides the address set in startServer for Http instances made from now on; stopServer
        // shuts this server down.
        System.setProperty("chatui.server", "localhost:${errorPages!!.address.port}")
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    fun waitFor(what: String, condition: () -> Boolean) {
        // The 15-second limit is wall-clock time. Each round advances the looper 10 ms and sleeps
        // 10 ms so work on OkHttp or server threads can finish and post back.
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            // The time limit is checked after the condition, so a condition that becomes true in
            // the last round still passes.
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun waitForToast(text: String) = waitFor("toast $text (last: ${toast()})") { toast() == text }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get()

    fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** Waits for the activity to start another one, and starts it. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        waitFor("${cls.simpleName} to start") { shadowOf(from).peekNextStartedActivity() != null }
        // Taking the intent removes it from the queue, so the next follow sees the next started
        // activity.
        val intent = shadowOf(from).nextStartedActivity
        if (intent.component?.className != cls.name) fail("started ${intent.component} instead of $cls")
        // Starting with the same intent hands its extras to the new activity.
        return start(cls, intent)
    }

    /** Hands the finished child's result back to the activity that started it. */
    fun returnTo(parent: Activity, child: Activity) =
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)

    fun scrollToEnd(dialog: Dialog) {
        // The first idle lets layout measure the dialog so the heights below are real.
        idle()
        val scroll = dialog.findViewById<ScrollView>(R.id.scroll)
        // Target is content height minus view height: 3000 and 800 give 2200, which shows the
        // bottom edge.
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight - scroll.height)
        idle()
    }

    /** A JPEG image of the given size, as a camera or server would hand it over. */
    fun jpeg(width: Int, height: Int): ByteArray = java.io.ByteArrayOutputStream().also {
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", it)
    }.toByteArray()

    /**
     * Registers an account with password 123456, the one loginToMain types, under its name, so a
     * later call with the same name replaces it.
     */
    fun account(name: String, petName: String = "小蓝") =
        StandInServer.Account(name, "123456", name).also { it.petName = petName; server.accounts[name] = it }

    /** Logs in through the login screen, with the policies already agreed to, and opens the chat screen. */
    fun loginToMain(name: String = "13800000001"): MainActivity {
        account(name)
        // Saved before the login screen starts so it finds the policies already agreed to.
        ShareUtil.putString("privateRead", "true", app)
        val login = start(LoginActivity::class.java)
        type(login, R.id.usernameEdit, name)
        type(login, R.id.userPasswordEdit, "123456")
        click(login, R.id.loginBtn)
        return follow(login, MainActivity::class.java)
    }

    fun send(main: MainActivity, text: String) {
        type(main, R.id.editText, text)
        click(main, R.id.send_button)
    }

    /**
     * Matches only robot messages with exactly this text; the failure message lists the whole
     * chat.
     */
    fun waitForReply(main: MainActivity, text: String) =
        waitFor("reply $text (chat: ${main.msgList.map { it.content }})") { main.msgList.any { it.type == 1 && it.content == text } }

    fun lastMsg(main: MainActivity) = main.msgList.last().content

    /** Teaches the stand-in server directly, as another user of the same robot would. */
    fun teach(text: String) {
        // Talks to the server with its own client, outside the app, and blocks until each call
        // returns.
        val client = OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).build()
        val base = "http://localhost:${server.port}"
        if (!server.accounts.containsKey("teacher")) account("teacher")
        // The teacher account is created once per server and reused. Its token comes from the
        // data.token field of the auth reply.
        val tokenResp = client.newCall(Request.Builder().url("$base/web/auth/token?userName=teacher&appKey=k")
            .post(FormBody.Builder().add("secretKey", "s").build()).build()).execute().body!!.string()
        val token = JSONObject(tokenResp).getJSONObject("data").getString("token")
        // Chat text travels Base64-encoded in the data form field.
        val data = java.util.Base64.getEncoder().encodeToString(text.toByteArray())
        client.newCall(Request.Builder().url("$base/web/api/chat?appKey=k&token=$token")
            .post(FormBody.Builder().add("data", data).build()).build()).execute().close()
    }

    /** Runs the block and expects it to end the process. */
    fun expectExit(block: () -> Unit) {
        val old = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            // System.exit calls checkExit first, so an exit turns into this exception. Every other
            // permission check passes.
            override fun checkExit(status: Int) = throw SecurityException("exit")
            override fun checkPermission(perm: Permission) {}
        })
        try {
            block()
            // fail throws an AssertionError, which the catch below does not take, so a block that
            // returns fails the test.
            fail("the app did not quit")
        } catch (e: SecurityException) {
        } finally {
            System.setSecurityManager(old)
        }
    }
}
