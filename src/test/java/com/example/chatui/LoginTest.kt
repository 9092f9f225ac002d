/*
 * Exercises LoginActivity: the two policy dialogs shown before first use, password and SMS-code
 * login, registration, automatic entry for a stored account, and logout. Most tests first store
 * privateRead as "true" so the dialogs stay away, create accounts on the test server with account,
 * then type into fields, click and read toasts. SMS codes are taken from server.sms once the
 * activity's private gVericode changes, and serveErrorPage simulates server faults to check that
 * buttons become usable again. A successful login is confirmed by following the started
 * MainActivity and by reading what was saved in ShareUtil and on the server.
 */
package com.example.chatui

import android.graphics.BitmapFactory
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.example.chatui.userInfo.UserInfo
import com.example.chatui.util.ShareUtil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LoginTest : AppTestBase() {

    /**
     * Reads the activity's private gVericode through reflection so a test can see when a new code
     * request has completed.
     */
    private fun vericode(login: LoginActivity) =
        LoginActivity::class.java.getDeclaredField("gVericode").apply { isAccessible = true }.get(login) as String

    /**
     * Clicks the get-code button, waits until gVericode differs from its earlier value, then
     * returns the code the server texted to that phone; getValue throws if none was sent.
     */
    private fun requestCode(login: LoginActivity, phone: String): String {
        val before = vericode(login)
        click(login, R.id.getVeriCodeBtn)
        waitFor("the code") { vericode(login) != before }
        return server.sms.getValue(phone)
    }

    @Test
    fun policiesMustBeReadAndAgreedTwice() {
        val login = start(LoginActivity::class.java)
        // The privacy dialog appears on first start; agreeing before scrolling to the end is
        // refused with a toast, and the dialog stays open.
        val privacy = ShadowDialog.getLatestDialog()
        assertEquals("蓝海软件隐私政策", privacy.findViewById<TextView>(R.id.tv_title).text)
        assertTrue(privacy.findViewById<TextView>(R.id.tv_content).text.startsWith("隐私政策"))
        privacy.findViewById<Button>(R.id.btn_agree).performClick()
        assertEquals("请先阅读守则", toast())
        assertTrue(privacy.isShowing)

        scrollToEnd(privacy)
        privacy.findViewById<Button>(R.id.btn_agree).performClick()
        // Agreeing to the privacy text opens the service agreement, and privateRead is not saved
        // until that one is accepted too.
        val service = ShadowDialog.getLatestDialog()
        assertEquals("蓝海软件服务协议", service.findViewById<TextView>(R.id.tv_title).text)
        assertNull(ShareUtil.getString("privateRead", login))
        scrollToEnd(service)
        service.findViewById<Button>(R.id.btn_agree).performClick()
        assertEquals("true", ShareUtil.getString("privateRead", login))
        assertFalse(service.isShowing)

        // With privateRead saved, a new start shows no dialog, so the latest dialog is still the
        // old service one.
        start(LoginActivity::class.java)
        assertTrue(ShadowDialog.getLatestDialog() === service)
    }

    @Test
    fun disagreeingQuits() {
        val login = start(LoginActivity::class.java)
        // Disagreeing ends the app, so the click is wrapped in expectExit.
        expectExit { ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_disagree).performClick() }
        assertTrue(login.isFinishing)
    }

    @Test
    fun passwordLoginChecksFieldsAndSavesTheServersHeadImage() {
        // The server account carries a 20 × 30 JPEG head image, which must later appear with the
        // same size as head_img.jpg in the cache.
        account("13800000002").img = jpeg(20, 30)
        ShareUtil.putString("privateRead", "true", app)
        val login = start(LoginActivity::class.java)
        // Empty fields are caught in order, user name first and then password; the wrong password
        // 654321 is refused by the server.
        click(login, R.id.loginBtn)
        assertEquals("请输入用户名", toast())
        type(login, R.id.usernameEdit, "13800000002")
        click(login, R.id.loginBtn)
        assertEquals("请输入密码", toast())
        type(login, R.id.userPasswordEdit, "654321")
        click(login, R.id.loginBtn)
        waitForToast("密码错误")

        type(login, R.id.userPasswordEdit, "123456")
        click(login, R.id.loginBtn)
        follow(login, MainActivity::class.java)
        assertEquals("13800000002", ShareUtil.getString("username", login))
        // The device number stored on the server is the user name, an underscore and the deviceNo
        // saved on the phone.
        assertEquals("13800000002_" + ShareUtil.getString("deviceNo", login), server.accounts.getValue("13800000002").deviceNo)
        val head = BitmapFactory.decodeFile(File(login.cacheDir, "head_img.jpg").path)
        assertEquals(20 to 30, head.width to head.height)
        // The password must not appear in any request URI.
        assertTrue(server.requestUris.none { "password" in it })
    }

    @Test
    fun loginShowsServerFaults() {
        ShareUtil.putString("privateRead", "true", app)
        ShareUtil.putString("username", "13800000009", app)     // an account the server no longer has
        var login = start(LoginActivity::class.java)
        // A saved user name starts a login at launch, and the server's missing-user answer is
        // shown as a toast.
        waitForToast("用户不存在")

        // An HTML error page in place of the expected reply is reported as a server fault, and the
        // login button is enabled again for a retry.
        serveErrorPage("<html><body><h1>502 Bad Gateway</h1></body></html>")
        login = start(LoginActivity::class.java)
        type(login, R.id.usernameEdit, "13800000005")
        type(login, R.id.userPasswordEdit, "123456")
        click(login, R.id.loginBtn)
        waitForToast("服务器出现故障")
        assertTrue(login.findViewById<Button>(R.id.loginBtn).isEnabled)
    }

    @Test
    fun smsCodeLoginCountsDownAndRejectsWrongAndOldCodes() {
        account("13800000003")
        ShareUtil.putString("privateRead", "true", app)
        val login = start(LoginActivity::class.java)
        // textBtn switches to code login: its label then offers password login, and the code-login
        // button becomes visible.
        click(login, R.id.textBtn)
        assertEquals("密码登录", login.findViewById<TextView>(R.id.textBtn).text)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.loginForVeriCodeBtn).visibility)
        type(login, R.id.usernameEdit, "13800000003")
        click(login, R.id.loginForVeriCodeBtn)
        assertEquals("请先获取验证码", toast())

        // -6 * 60 * 1000L = -360,000 ms sets the server clock six minutes back, so the code it
        // issues is already too old when used.
        server.timeOffset = -6 * 60 * 1000L
        val old = requestCode(login, "13800000003")
        assertEquals("已发送验证码，请注意查看短信", toast())
        // The get-code button counts down from 60 s; after 61 s of idling it reads 发送验证码 again and
        // a new code can be requested.
        assertEquals("60 s ", login.findViewById<Button>(R.id.getVeriCodeBtn).text)
        type(login, R.id.userPasswordEdit, old)
        click(login, R.id.loginForVeriCodeBtn)
        assertEquals("验证码超时，请重新获取", toast())
        idleFor(61)
        assertEquals("发送验证码", login.findViewById<Button>(R.id.getVeriCodeBtn).text)

        server.timeOffset = 0
        val code = requestCode(login, "13800000003")
        // Picks a six-digit code that is sure to differ from the real one.
        type(login, R.id.userPasswordEdit, if (code == "111111") "222222" else "111111")
        click(login, R.id.loginForVeriCodeBtn)
        assertEquals("验证码错误", toast())
        type(login, R.id.userPasswordEdit, code)
        click(login, R.id.loginForVeriCodeBtn)
        follow(login, MainActivity::class.java)
        assertEquals("13800000003", UserInfo.username)
    }

    @Test
    fun registerChecksEachFieldThenLogsInWithTheInviter() {
        account("13900000000")
        val inviterCode = server.inviteCodeOf("13900000000")
        ShareUtil.putString("privateRead", "true", app)
        val login = start(LoginActivity::class.java)
        click(login, R.id.registerBtn)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.registerView).visibility)
        assertEquals("注册", login.findViewById<Button>(R.id.registerBtn).text)
        // Each row fills user name, password, repeated password and code in that order and expects
        // the first check that fails; for example 1390000 has 7 digits and is no valid phone
        // number, and the last row types a code while none has been requested.
        val tips = listOf(
            listOf("1390000", "", "", "") to "请输入正确的手机号",
            listOf("13900000001", "", "", "") to "请输入密码",
            listOf("13900000001", "abc123", "abc124", "") to "请确认两次密码输入一致",
            listOf("13900000001", "abc123", "abc123", "") to "请输入验证码",
            listOf("13900000001", "abc123", "abc123", "123456") to "请重新发送验证码")
        for ((fields, tip) in tips) {
            listOf(R.id.registerUsernameEdit, R.id.registerPasswordEdit, R.id.rePasswordEdit, R.id.registerVeriCodeEdit)
                .zip(fields).forEach { (id, text) -> type(login, id, text) }
            click(login, R.id.registerBtn)
            assertEquals(tip, toast())
        }

        type(login, R.id.registerUsernameEdit, "13900000000")
        // A valid code for a number that already has an account is refused by the server as
        // already registered.
        type(login, R.id.registerVeriCodeEdit, requestCode(login, "13900000000"))
        click(login, R.id.registerBtn)
        waitForToast("该手机号已注册")

        // Waits out the 60 s countdown so a new code can be requested.
        idleFor(61)
        type(login, R.id.registerUsernameEdit, "13900000001")
        // Only the first digit of the real code is typed, so the code is rejected as wrong.
        type(login, R.id.registerVeriCodeEdit, requestCode(login, "13900000001").take(1))
        click(login, R.id.registerBtn)
        assertEquals("验证码错误", toast())

        idleFor(61)
        type(login, R.id.registerVeriCodeEdit, requestCode(login, "13900000001"))
        // The inviter's code goes with the registration; afterwards the server links the new
        // account to it and gives the inviter 10 points.
        type(login, R.id.inviteCodeEdit, inviterCode.toString())
        click(login, R.id.registerBtn)
        follow(login, MainActivity::class.java)
        assertEquals("abc123", server.accounts.getValue("13900000001").password)
        waitFor("the inviter") { server.invites["13900000001"]?.inviter == inviterCode }
        assertEquals(10, server.invites.getValue("13900000000").points)
    }

    @Test
    fun registerShowsAServerFault() {
        ShareUtil.putString("privateRead", "true", app)
        val login = start(LoginActivity::class.java)
        click(login, R.id.registerBtn)
        listOf(R.id.registerUsernameEdit to "13900000002", R.id.registerPasswordEdit to "abc123", R.id.rePasswordEdit to "abc123")
            .forEach { (id, text) -> type(login, id, text) }
        type(login, R.id.registerVeriCodeEdit, requestCode(login, "13900000002"))
        // An empty body is treated like the error page: a server-fault toast and an enabled
        // register button.
        serveErrorPage("")
        click(login, R.id.registerBtn)
        waitForToast("服务器出现故障")
        assertTrue(login.findViewById<Button>(R.id.registerBtn).isEnabled)
    }

    @Test
    fun storedAccountGoesStraightInOnlyOnTheSameDevice() {
        // The stored user name and device number match the server, so starting LoginActivity goes
        // straight to MainActivity with the chat controls visible.
        account("13800000004").deviceNo = "13800000004_111"
        listOf("privateRead" to "true", "username" to "13800000004", "userDeviceNo" to "13800000004_111")
            .forEach { (k, v) -> ShareUtil.putString(k, v, app) }
        val main = follow(start(LoginActivity::class.java), MainActivity::class.java)
        for (id in listOf(R.id.recyclerView, R.id.editText, R.id.send_button, R.id.voice_button, R.id.sendVoiceBtn, R.id.menuBtn)) {
            assertEquals(View.VISIBLE, main.findViewById<View>(id).visibility)
        }

        // Changing the device number on the server makes the next start log out: the saved user
        // name is cleared, no screen is started, and the policy agreement is kept.
        server.accounts.getValue("13800000004").deviceNo = "13800000004_222"
        val login = start(LoginActivity::class.java)
        waitFor("logout") { ShareUtil.getString("username", login) == null }
        assertNull(shadowOf(login).nextStartedActivity)
        assertEquals("true", ShareUtil.getString("privateRead", login))
    }

    @Test
    fun logoutFromTheDrawerClearsStoredData() {
        // autoChatFlag is set beforehand so the logout can be seen resetting it to "false".
        UserInfo.autoChatFlag = "true"
        val main = loginToMain()
        click(main, R.id.logoutBtn)
        // Logout finishes the main screen, clears the stored user name and returns to the login
        // view.
        assertTrue(main.isFinishing)
        val login = follow(main, LoginActivity::class.java)
        assertNull(ShareUtil.getString("username", login))
        assertEquals("false", UserInfo.autoChatFlag)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.loginView).visibility)
    }
}
