/*
 * Checks the screens reached from the main drawer: settings, points and invites, robot control,
 * the QR time page and payment. The open helper clicks a drawer row on MainActivity and follows
 * the activity it started, and checked reads switches and radio buttons alike. Each test starts
 * from loginToMain and confirms results in widgets and toasts, in UserInfo and ShareUtil, and in
 * the test server's accounts, invites and robotCommands. Faults come from serveErrorPage, after
 * which the submit buttons must be enabled again.
 */
package com.example.chatui

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import com.example.chatui.userInfo.UserInfo
import com.example.chatui.util.ShareUtil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.Billing

class ScreensTest : AppTestBase() {

    /**
     * Clicks the row on the main screen and returns the activity it started, typed as cls.
     */
    private fun <T : Activity> open(main: MainActivity, row: Int, cls: Class<T>): T {
        click(main, row)
        return follow(main, cls)
    }

    /**
     * Works for Switch and RadioButton alike because both are CompoundButton; the checked states
     * come back in the order of ids.
     */
    private fun checked(activity: Activity, vararg ids: Int) = ids.map { activity.findViewById<android.widget.CompoundButton>(it).isChecked }

    @Test
    fun settingsSwitchesHoldAfterBackAndRestart() {
        val main = loginToMain()
        val settings = open(main, R.id.settingBtn, SettingActivity::class.java)
        // Defaults: voice on, deep mode selected, auto answer off, auto chat off.
        assertEquals(listOf(true, true, false, false), checked(settings, R.id.voiceSwitch, R.id.deepRadio, R.id.autoGetAnswerSwitch, R.id.autoChatSwitch))
        // One click on each of the four rows gives the states below: voice off, simple view
        // selected, auto answer still off, auto chat on.
        listOf(R.id.voiceSet, R.id.simpleView, R.id.autoGetAnswer, R.id.autoChat).forEach { click(settings, it) }
        assertEquals(listOf(false, true, false, true), checked(settings, R.id.voiceSwitch, R.id.simpleRadio, R.id.autoGetAnswerSwitch, R.id.autoChatSwitch))
        click(settings, R.id.imageButton_back)
        assertTrue(settings.isFinishing)
        // Back finishes settings and leaves the choices in UserInfo, with the simple view stored
        // as m_modeSD 9.
        assertEquals(listOf("false", 9, "false", "true"), listOf(UserInfo.voiceSwitch, UserInfo.m_modeSD, UserInfo.getAnswerFlag, UserInfo.autoChatFlag))

        UserInfo.apply { voiceSwitch = "true"; m_modeSD = 10; autoChatFlag = "false" }    // the app restarts
        // Starting MainActivity must restore the saved choices over the overwritten values: voice
        // "false", mode 9, auto chat "true".
        start(MainActivity::class.java)
        assertEquals(listOf("false", 9, "false", "true"), listOf(UserInfo.voiceSwitch, UserInfo.m_modeSD, UserInfo.getAnswerFlag, UserInfo.autoChatFlag))
        val again = start(SettingActivity::class.java)
        assertEquals(listOf(false, true, false, true), checked(again, R.id.voiceSwitch, R.id.simpleRadio, R.id.autoGetAnswerSwitch, R.id.autoChatSwitch))
    }

    @Test
    fun changePasswordAndPetName() {
        val main = loginToMain()
        val settings = open(main, R.id.settingBtn, SettingActivity::class.java)
        click(settings, R.id.passwordBtn)
        // Checks run in order: old password, then new password, then the server's check of the old
        // one.
        click(settings, R.id.updataPasswordBtn)
        assertEquals("请输入您的密码", toast())
        type(settings, R.id.old_pwd, "000000")
        click(settings, R.id.updataPasswordBtn)
        assertEquals("请输入您的新密码", toast())
        type(settings, R.id.new_pwd, "abcdef")
        click(settings, R.id.updataPasswordBtn)
        waitForToast("原密码错误")
        type(settings, R.id.old_pwd, "123456")
        click(settings, R.id.updataPasswordBtn)
        waitForToast("密码修改成功")
        assertEquals("abcdef", server.accounts.getValue("13800000001").password)
        // After a successful change the old-password field is emptied.
        assertEquals("", settings.findViewById<EditText>(R.id.old_pwd).text.toString())

        click(settings, R.id.petNameBtn)
        // An empty pet name is refused with a toast before any request.
        click(settings, R.id.updataPetNameBtn)
        assertEquals("请输入要修改的用户名", toast())
        type(settings, R.id.new_petName, "大蓝")
        click(settings, R.id.updataPetNameBtn)
        waitForToast("昵称修改成功")
        assertEquals("大蓝", settings.findViewById<TextView>(R.id.petNameText).text)
        assertEquals("大蓝", server.accounts.getValue("13800000001").petName)
        // A freshly started main screen shows the new name in the drawer header.
        assertEquals("大蓝", start(MainActivity::class.java).findViewById<TextView>(R.id.userNameText).text)
        // No userInfo request may carry a password or token in its URI; 'assword' matches both
        // Password and password.
        assertTrue(server.requestUris.filter { "/web/userInfo/" in it }.none { "pwd" in it || "assword" in it || "token" in it })
    }

    @Test
    fun settingsAndPointsGetBackFromAServerFault() {
        val main = loginToMain()
        val settings = open(main, R.id.settingBtn, SettingActivity::class.java)
        // While the server returns an error page, each submit button must become usable again once
        // its request fails.
        serveErrorPage("<html><body><h1>502 Bad Gateway</h1></body></html>")
        type(settings, R.id.old_pwd, "123456")
        type(settings, R.id.new_pwd, "abcdef")
        click(settings, R.id.updataPasswordBtn)
        waitForToast("服务器出现故障")
        assertTrue(settings.findViewById<View>(R.id.updataPasswordBtn).isEnabled)
        type(settings, R.id.new_petName, "大蓝")
        click(settings, R.id.updataPetNameBtn)
        waitFor("the name button") { settings.findViewById<View>(R.id.updataPetNameBtn).isEnabled }

        val points = open(main, R.id.pointBtn, PointsActivity::class.java)
        // The points screen, opened from the same main activity, must also recover after the
        // fault.
        type(points, R.id.new_inviteCode, "100001")
        click(points, R.id.updataInviteCodeBtn)
        waitFor("the submit button") { points.findViewById<View>(R.id.updataInviteCodeBtn).isEnabled }
    }

    @Test
    fun deleteNoticeHeadImageAndLogout() {
        val main = loginToMain()
        val settings = open(main, R.id.settingBtn, SettingActivity::class.java)
        // The delete-account notice hides its disagree button, and agreeing closes it.
        click(settings, R.id.deleteBtn)
        val notice = ShadowDialog.getLatestDialog()
        assertEquals("注销账户", notice.findViewById<TextView>(R.id.tv_title).text)
        assertTrue(notice.findViewById<TextView>(R.id.tv_content).text.startsWith("注销账户须知"))
        assertEquals(View.GONE, notice.findViewById<Button>(R.id.btn_disagree).visibility)
        notice.findViewById<Button>(R.id.btn_agree).performClick()
        assertFalse(notice.isShowing)

        click(settings, R.id.setImg)
        val changeImg = follow(settings, ChangeImgActivity::class.java)
        click(changeImg, R.id.chooseImgBtn)
        // The picker intent asks for any image type; its result is fed back with a 40 × 50 JPEG
        // written to the cache.
        val pick = shadowOf(changeImg).nextStartedActivityForResult
        assertEquals("image/*", pick.intent.type)
        val image = File(changeImg.cacheDir, "new.jpg").apply { writeBytes(jpeg(40, 50)) }
        val menuImage = main.findViewById<ImageView>(R.id.menuImageView)
        val before = menuImage.drawable
        shadowOf(changeImg).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        assertEquals("更换成功", toast())
        // The drawer's head image on the main screen changes, and head_img.jpg in the cache now
        // holds the 40-pixel-wide image.
        assertNotEquals(before, menuImage.drawable)
        assertEquals(40, android.graphics.BitmapFactory.decodeFile(File(changeImg.cacheDir, "head_img.jpg").path).width)

        // Logout from settings finishes both settings and the main screen and starts LoginActivity
        // with the logout extra "1".
        click(settings, R.id.logoutBtn)
        assertTrue(settings.isFinishing && main.isFinishing)
        assertEquals("1", follow(settings, LoginActivity::class.java).intent.getStringExtra("logout"))
        assertEquals(null, ShareUtil.getString("username", settings))
    }

    @Test
    fun pointsShowTheCodesAndTakeAnInviter() {
        account("13900000000")
        val inviter = server.inviteCodeOf("13900000000")
        val main = loginToMain()
        var points = open(main, R.id.pointBtn, PointsActivity::class.java)
        // An empty invite code is refused with a toast; a 20-digit code is refused by the server,
        // which the test sees only as the button becoming enabled again.
        click(points, R.id.inviteCodeBtn)
        click(points, R.id.updataInviteCodeBtn)
        assertEquals("请输入要提交的邀请码", toast())
        type(points, R.id.new_inviteCode, "12345678901234567890")
        click(points, R.id.updataInviteCodeBtn)
        waitFor("the refusal") { points.findViewById<View>(R.id.updataInviteCodeBtn).isEnabled }
        type(points, R.id.new_inviteCode, inviter.toString())
        click(points, R.id.updataInviteCodeBtn)
        // A valid inviter code is accepted and stored on the server for the logged-in account.
        waitForToast("注册成功")
        assertEquals(inviter, server.invites.getValue("13800000001").inviter)

        // Reopening the points screen shows 0 points, the inviter and the user's own code, and
        // hides the input for a new inviter code.
        points = open(main, R.id.pointBtn, PointsActivity::class.java)
        waitFor("the points") { points.findViewById<TextView>(R.id.pointText).text == "当前积分:0" }
        val own = server.inviteCodeOf("13800000001").toString()
        assertEquals("我的邀请人:$inviter", points.findViewById<TextView>(R.id.inviteCodeText).text)
        assertEquals(own, points.findViewById<TextView>(R.id.myInviteCodeText).text)
        assertEquals(View.GONE, points.findViewById<View>(R.id.new_inviteCode).visibility)
        // Copying puts the user's own invite code on the clipboard as its first item.
        click(points, R.id.copyInviteCode)
        assertEquals("复制成功", toast())
        val clipboard = points.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(own, clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun robotControlSendsCommandsOnlyWhenConnected() {
        val main = loginToMain()
        val robot = open(main, R.id.robotControlBtn, RobotControlActivity::class.java)
        // With the connection switch off, an action is refused with a toast, and no command
        // reaches the server, as the later count from 1 shows.
        click(robot, R.id.dance)
        waitForToast("请打开连接开关")
        click(robot, R.id.tpAutoBot)
        assertTrue(robot.findViewById<Switch>(R.id.tpAutoBotSwitch).isChecked)
        // Each click waits for its command before the next, so the list below keeps the click
        // order.
        listOf(R.id.dance, R.id.guitar, R.id.golf, R.id.shake, R.id.to512, R.id.toMeeting).forEachIndexed { i, action ->
            click(robot, action)
            waitFor("command ${i + 1}") { server.robotCommands.size == i + 1 }
        }
        assertEquals(listOf("1:跳舞", "1:弹吉他", "1:打高尔夫", "1:握手", "2:512办公室", "2:会议室"), server.robotCommands)
        click(robot, R.id.imageButton_back)
        assertTrue(robot.isFinishing)
        // Back finishes the screen with result code 102.
        assertEquals(102, shadowOf(robot).resultCode)
    }

    @Test
    fun qrPageShowsTheTimeEachSecondWhileOpen() {
        val main = loginToMain()
        click(main, R.id.QRcode)
        // The activity is built by hand from the started intent so the test holds its controller
        // and can destroy it.
        val screen = Robolectric.buildActivity(QRActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val qr = screen.get()
        val time = qr.findViewById<TextView>(R.id.timeTV)
        val first = time.text.toString()
        // The time reads as yyyy-MM-dd HH:mm:ss and must change within the polling wait.
        assertTrue(first.matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")))
        waitFor("the next second") { time.text.toString() != first }
        click(qr, R.id.imageButton_back)
        assertTrue(qr.isFinishing)
        // After destroy, 1.5 s of real time and an idle loop must leave the text unchanged, so the
        // per-second update stops with the screen.
        screen.destroy()
        val last = time.text.toString()
        Thread.sleep(1500)
        idle()
        assertEquals(last, time.text.toString())
    }

    @Test
    fun paymentAnswersUnpaid() {
        val pay = open(loginToMain(), R.id.paymentBtn, PayActivity::class.java)
        // The first radio is checked by default; clicking the second row moves the check, and
        // clicking the first radio moves it back.
        assertEquals(listOf(true, false), checked(pay, R.id.aliPayRadio, R.id.weChatPayRadio))
        click(pay, R.id.weChatPay)
        assertEquals(listOf(false, true), checked(pay, R.id.aliPayRadio, R.id.weChatPayRadio))
        click(pay, R.id.aliPayRadio)
        assertEquals(listOf(true, false), checked(pay, R.id.aliPayRadio, R.id.weChatPayRadio))
        click(pay, R.id.payBtn)
        assertEquals("支付未完成", toast())
        // Billing.paid decides the result of the pay button: unpaid shows 支付未完成, paid shows 支付成功.
        Billing.paid = true
        click(pay, R.id.payBtn)
        assertEquals("支付成功", toast())
        click(pay, R.id.imageButton_back)
        assertTrue(pay.isFinishing)
    }
}
