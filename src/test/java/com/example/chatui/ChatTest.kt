/*
 * Drives the main chat screen end to end against the test server from AppTestBase. Each test logs
 * in with loginToMain, sends text with send and waits for answers in main.msgList or on screen.
 * The cases cover token refresh and server errors, the local newbie help, teaching by correction
 * or by the spoken-colon form, the side drawer with its screens, robot mode and emoji filtering.
 * Answers are set up beforehand with teach, and server state such as timeOffset, requestUris and
 * robotCommands is read back to check what the app sent.
 */
package com.example.chatui

import android.view.Gravity
import android.view.KeyEvent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.chatui.userInfo.UserInfo
import com.example.chatui.util.ShareUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ChatTest : AppTestBase() {

    @Test
    fun textChatGetsAndRefreshesTheTokenAndShowsServerErrors() {
        teach("你是谁？答：我是小蓝")
        val main = loginToMain()
        val loginToken = UserInfo.userToken
        val recycler = main.findViewById<RecyclerView>(R.id.recyclerView)
        // Counts the rows the adapter reports as inserted; one question plus its answer must add
        // exactly 2.
        var inserted = 0
        recycler.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += itemCount }
        })
        send(main, "你是谁")
        // The input box is emptied as soon as the message is sent, before any reply arrives.
        assertEquals("", main.findViewById<EditText>(R.id.editText).text.toString())
        waitForReply(main, "我是小蓝")
        assertEquals(2, inserted)
        // The chat request obtains a new token, so the one held at login no longer matches; the
        // new one is also written to shared preferences.
        assertNotEquals(loginToken, UserInfo.userToken)
        assertEquals(UserInfo.userToken, ShareUtil.getString("userToken", main))
        // A view holder exists only after the RecyclerView has laid out position 1; position 0 is
        // the user's right-side message and 1 the left-side answer.
        waitFor("the reply on screen") { recycler.findViewHolderForAdapterPosition(1) != null }
        assertTrue(recycler.findViewHolderForAdapterPosition(0) is MsgAdapter.RightViewHolder)
        val left = recycler.findViewHolderForAdapterPosition(1) as MsgAdapter.LeftViewHolder
        assertEquals("我是小蓝", left.binding.leftText.text)

        val firstToken = UserInfo.userToken
        // 3 * 3600 * 1000L = 10,800,000 ms puts the server clock three hours ahead, so the token
        // just obtained counts as stale and another must be fetched.
        server.timeOffset = 3 * 3600 * 1000L
        send(main, "你是谁？")
        waitFor("the second reply") { main.msgList.count { it.content == "我是小蓝" } == 2 }
        assertNotEquals(firstToken, UserInfo.userToken)
        // No auth request may carry secretKey or a token= parameter in its URI.
        assertTrue(server.requestUris.filter { "/web/auth/" in it }.none { "secretKey" in it || "token=" in it })

        // 501 repeats of one character bring up the too-long toast instead of a send.
        send(main, "长".repeat(501))
        waitForToast("消息过长，请分开发送")
        // With a changed appKey the server refuses, and its error text and code come back as a
        // reply message rather than a toast.
        UserInfo.appKey = "another"
        send(main, "你是谁")
        waitForReply(main, "appKey无效【发送失败，错误代码-1002】")
    }

    @Test
    fun newbieHelpAnswersLocally() {
        val main = loginToMain()
        send(main, "新手帮助")
        // The help menu is answered on the device; each digit from 1 to 6 picks an item and gets a
        // reply of type 1.
        assertTrue(lastMsg(main).startsWith("回复：1.教授基础知识"))
        for (n in 1..6) {
            send(main, "$n")
            assertEquals(1, main.msgList.last().type)
        }
        assertTrue(lastMsg(main).startsWith("格式：问句+ 答: +回答+[/:***]"))
        // Plain text after the menu leaves the user's own message last, with no instant local
        // answer.
        send(main, "你好")
        assertEquals("你好", lastMsg(main))
        // Right after a second help request the last message is the request itself, and the digit
        // 1 then reaches the server, which answers with the teaching offer instead of a help item.
        send(main, "新手帮助")
        send(main, "新手帮助")
        assertEquals("新手帮助", lastMsg(main))
        send(main, "1")
        assertEquals("1", lastMsg(main))
        waitForReply(main, "可以通过说\"你应该说+答案\"的方式教我哦。")
    }

    @Test
    fun teachingBySayingWhatToSay() {
        val main = loginToMain()
        send(main, "月亮有多远")
        waitForReply(main, "可以通过说\"你应该说+答案\"的方式教我哦。")
        // The correction is echoed back for confirmation; 不对 asks again, and 对 stores 38.4万公里 as
        // the answer to the same question.
        send(main, "你应该说38万公里")
        waitForReply(main, "\"问:月亮有多远?应该说:38万公里\"对吗？")
        send(main, "不对")
        waitForReply(main, "那我应该怎么说?")
        send(main, "你应该说38.4万公里")
        waitForReply(main, "\"问:月亮有多远?应该说:38.4万公里\"对吗？")
        send(main, "对")
        waitForReply(main, "好的，我记住了")
        send(main, "月亮有多远")
        waitForReply(main, "38.4万公里")

        send(main, "太阳有多远")
        // Counting the offers tells the new one apart from the one already in the list.
        waitFor("the offer to be taught") { main.msgList.count { it.content.startsWith("可以通过说") } == 2 }
        send(main, "不教")
        waitForReply(main, "好吧,那之后我自己学习.")
    }

    @Test
    fun spokenColonAndQuestionMarkRewritesAskFirst() {
        val main = loginToMain()
        // The spoken word 冒号 becomes ':' and the sentence is repeated for confirmation before
        // anything is learned; 不对 discards it.
        send(main, "太阳是什么答冒号恒星")
        waitForReply(main, "\"太阳是什么答:恒星\"对吗?")
        send(main, "不对")
        waitForReply(main, "好吧,那之后我自己学习.")
        send(main, "地球是什么?答行星")
        waitForReply(main, "\"地球是什么?答:行星\"对吗?")
        send(main, "对")
        waitForReply(main, "好的，我记住了")
        // The 解 form for a worked answer is confirmed with 学会了, where the 答 form is confirmed with
        // 记住了.
        send(main, "3加4等于几?解3+4=7")
        waitForReply(main, "\"3加4等于几?解:3+4=7\"对吗?")
        send(main, "是的")
        waitForReply(main, "好的，我学会了")
        send(main, "地球是什么")
        waitForReply(main, "行星")
        send(main, "太阳是什么")
        // The rejected sentence was never learned, so this question gets the first teaching offer
        // of the test.
        waitFor("no answer taught") { main.msgList.count { it.content.startsWith("可以通过说") } == 1 }
    }

    @Test
    fun drawerShowsTheUserAndOpensEachScreen() {
        val main = loginToMain()
        assertEquals("小蓝", main.findViewById<TextView>(R.id.userNameText).text)
        assertNotNull(main.findViewById<ImageView>(R.id.menuImageView).drawable)
        click(main, R.id.menuBtn)
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // computeScroll is called on each poll so the drawer's slide animation advances until
        // isDrawerOpen reports true.
        waitFor("the drawer") { drawer.computeScroll(); drawer.isDrawerOpen(Gravity.LEFT) }
        // Each drawer row maps to the screen it must start; nextStartedActivity is read once per
        // click, so each check sees that row's intent.
        val rows = mapOf(R.id.settingBtn to SettingActivity::class.java, R.id.robotControlBtn to RobotControlActivity::class.java,
            R.id.pointBtn to PointsActivity::class.java, R.id.paymentBtn to PayActivity::class.java, R.id.QRcode to QRActivity::class.java)
        for ((row, screen) in rows) {
            click(main, row)
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }

        fun back() = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { main.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
        // The first back press only warns with a toast; the second, inside expectExit, finishes
        // the activity.
        back()
        assertEquals("再按一次退出程序", toast())
        expectExit { back() }
        assertTrue(main.isFinishing)
    }

    @Test
    fun robotModeSendsTheReplyToTheRobot() {
        teach("你好？答：你好呀")
        val main = loginToMain()
        click(main, R.id.robotControlBtn)
        val robot = follow(main, RobotControlActivity::class.java)
        // Turning on tpAutoBot sets UserInfo.tpRobot to "true"; after returning, the answer is
        // also sent to the robot as the command string checked below.
        click(robot, R.id.tpAutoBot)
        assertEquals("true", UserInfo.tpRobot)
        click(robot, R.id.imageButton_back)
        returnTo(main, robot)
        send(main, "你好")
        waitForReply(main, "你好呀")
        waitFor("the robot's command") { server.robotCommands == listOf("0:你好呀") }
    }

    @Test
    fun emojiTypedIntoTheInputAreDropped() {
        val main = loginToMain()
        // The surrogate pair and the symbol with its variation selector are removed as they are
        // typed, leaving the plain characters.
        type(main, R.id.editText, "你好\uD83D\uDE00呀\u2764\uFE0F!")
        assertEquals("你好呀!", main.findViewById<EditText>(R.id.editText).text.toString())
    }
}
