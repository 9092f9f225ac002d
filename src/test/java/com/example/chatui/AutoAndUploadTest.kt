/*
 * Tests the idle-driven automatic chat and quiz, and the question-and-answer file upload, end to
 * end through the real screens and StandInServer. Settings are opened with the settings button and
 * closed with its back button, and the result is handed back each time. The idle timer is fired by
 * hand rather than waited for.
 */
package com.example.chatui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.example.chatui.userInfo.UserInfo
import com.example.chatui.util.Answer
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AutoAndUploadTest : AppTestBase() {

    private fun settings(main: MainActivity, vararg rows: Int): SettingActivity {
        click(main, R.id.settingBtn)
        val settings = follow(main, SettingActivity::class.java)
        // Rows are clicked in the given order, so two toggles are both applied.
        rows.forEach { click(settings, it) }
        return settings
    }

    private fun backTo(main: MainActivity, settings: SettingActivity) {
        click(settings, R.id.imageButton_back)
        returnTo(main, settings)
    }

    /** The idle timer fires now instead of after its real-time delay. */
    private fun idleTimeHasPassed(main: MainActivity) {
        idle()
        // The real timer is cancelled so it cannot fire later, and its task then runs here,
        // sending the idle-expiry message. A switch must have been on when the last user action
        // was handled, or tGetAnswer is null.
        main.tGetAnswer!!.cancel()
        main.autoGetAnswerTimer.run()
    }

    @Test
    fun autoChatSendsAGroupLineByLineUntilTheUserActs() {
        val main = loginToMain()
        backTo(main, settings(main, R.id.autoChat))
        assertEquals("true", UserInfo.autoChatFlag)
        idleTimeHasPassed(main)
        waitFor("the first line") { main.msgList.size == 2 }
        // startAuto picks a group at random, so the group is identified by its first line.
        val group = Answer().chatList.first { it[0] == main.msgList[0].content }
        assertEquals(group, main.autoChatList)
        assertEquals(1, main.msgList[1].type)
        waitFor("the next line and its reply") { main.msgList.size >= 4 }
        assertEquals(0, main.msgList[2].type)
        // A one-line group ends right after its reply and a new group starts, so the line is
        // compared only for longer groups.
        if (group.size > 1) assertEquals(group[1], main.msgList[2].content)

        send(main, "停")
        // After the send, the pending lines must be gone, so the reply to the last automatic line
        // sends nothing more.
        idle()
        assertTrue(main.autoChatList.isEmpty())
        val sent = main.msgList.count { it.type == 0 }
        // Looper time passes the 20-second idle limit twice, with a real pause in between for late
        // replies, and no new user line may appear.
        idleFor(20)
        Thread.sleep(500)
        idleFor(20)
        assertEquals(sent, main.msgList.count { it.type == 0 })
    }

    @Test
    fun autoQuestionsShowTheQuestionAndItsSolution() {
        // Teaching every question first makes the server answer each one with the same solution.
        Answer().answerList.forEach { teach(it.split("/")[0] + "解：" + "见课本") }
        val main = loginToMain()
        backTo(main, settings(main, R.id.autoChat, R.id.autoGetAnswer))
        // Clicking both rows leaves only the quiz switch on.
        assertEquals("true" to "false", UserInfo.getAnswerFlag to UserInfo.autoChatFlag)
        idleTimeHasPassed(main)
        waitFor("a solution") { main.msgList.size == 2 }
        assertTrue(Answer().answerList.any { it.startsWith(main.msgList[0].content + "/") })
        assertEquals("解：\n见课本", main.msgList[1].content)
        waitFor("the next question") { main.msgList.size == 4 }

        // With the quiz off, 30 seconds of looper time must bring no new question.
        backTo(main, settings(main, R.id.autoGetAnswer))
        assertEquals("false", UserInfo.getAnswerFlag)
        idleFor(30)
        assertEquals(4, main.msgList.size)
    }

    @Test
    fun uploadChecksTheFileThenSendsEveryEntryAndResendsFailures() {
        val main = loginToMain()
        val settings = settings(main, R.id.openFile)
        val pick = shadowOf(settings).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        fun choose(text: String) {
            val file = File(settings.cacheDir, "qa.txt").apply { writeText(text) }
            // Each choice is delivered as a file Uri to the same pending pick.
            shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        choose("问题？答：答案")
        assertEquals("文本格式错误，请检查格式", toast())
        choose("")
        assertEquals("上传文件内容为空", toast())
        assertFalse(settings.isFinishing)

        // Three entries, the middle one with a 600-character question. Settings must close, and
        // the chat must later show the resend marker.
        choose("master:猫会叫吗？答：会\nmaster:" + "长".repeat(600) + "？答：太长\nmaster:狗会叫吗？答：会")
        assertTrue(settings.isFinishing)
        returnTo(main, settings)
        assertFalse(main.findViewById<Button>(R.id.send_button).isEnabled)
        waitFor("the progress panel") { main.findViewById<View>(R.id.updataProBarView).visibility == View.VISIBLE }
        waitFor("the whole file") { main.findViewById<Button>(R.id.updataProBarOK).isEnabled }
        assertEquals("当前进度: 3/3", main.findViewById<TextView>(R.id.updataRate).text)
        assertTrue(main.msgList.any { it.content == "【重发失败消息】" })

        click(main, R.id.updataProBarOK)
        assertEquals(View.GONE, main.findViewById<View>(R.id.updataProBarView).visibility)
        assertTrue(main.findViewById<Button>(R.id.send_button).isEnabled)
        send(main, "狗会叫吗")
        // The last entry must still have been learned after the resend.
        waitForReply(main, "会")
    }

    @Test
    fun anUploadWithNoEntriesGivesTheChatBack() {
        val main = loginToMain()
        val settings = settings(main, R.id.openFile)
        val file = File(settings.cacheDir, "qa.txt").apply { writeText("--learn\n") }
        shadowOf(settings).receiveResult(shadowOf(settings).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        returnTo(main, settings)
        // A file with no entries must not leave sending disabled.
        assertTrue(main.findViewById<Button>(R.id.send_button).isEnabled)
    }
}
