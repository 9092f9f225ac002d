/*
 * Runs on the main looper and turns numbered messages from network callbacks and timers into
 * actions on MainActivity: fetching, refreshing and reusing tokens, showing replies, retrying
 * failed uploads, and the idle-driven automatic chat or quiz. Each message carries its text under
 * "data" and its request mode under "mode". In the automatic loop, a user action (162) restarts a
 * 20-second timer, its expiry (163) starts a round, and each shown reply (164) sends the next line
 * or starts a new round. Because 162 clears autoChatList, a later 164 does nothing.
 */
package com.example.chatui

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.recyclerview.widget.RecyclerView
import com.example.chatui.base64kit.Base64Kit
import com.example.chatui.userInfo.UserInfo
import com.example.chatui.util.Answer
import java.util.Timer
import java.util.TimerTask

/**
 * MainActivity的消息处理
 */
class MainActivityHandler(private val activity: MainActivity) : Handler(Looper.getMainLooper()) {
    private val answer = Answer()

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        // A missing bundle or key falls back to empty text and chat mode.
        val data = msg.data?.getString("data") ?: ""
        val mode = msg.data?.getString("mode") ?: "chat"
        when (msg.what) {
            1 -> activity.getToken(UserInfo.username, UserInfo.appKey, UserInfo.secretKey, data, mode)    // 获取token
            2 -> activity.postOpenPlatform(UserInfo.appKey, UserInfo.userToken, data, UserInfo.m_modeSD,
                Base64Kit.decode(data).decodeToString(), speakFlag = true, mode = mode)             // token就绪，重发
            3 -> activity.updataToken(UserInfo.username, UserInfo.appKey, UserInfo.secretKey, UserInfo.userToken,
                activity, data, mode)                                                                // 刷新token
            4, 5 -> {   // 本地回复，或websocket收到的回复
                // Type 1 shows the reply on the left as a robot message.
                addMsg(data, 1)
                activity.checkAndPlay(data)
            }
            9 -> {      // 上传的一条发送失败：交给定时器重发，重发次数用完则跳过这一条
                // Each failure uses up one retry from reSendNum, and only the first failure starts
                // the repeating timer. When retries run out, the entry is dropped, the count is
                // reset for the next entry, and the remaining size is lowered under the activity's
                // lock before the progress is redrawn.
                if (activity.reSendNum > 0) {
                    activity.reSendNum--
                    if (activity.tUpdata == null) {
                        activity.tUpdata = Timer()
                        activity.tUpdata!!.schedule(activity.upDataTimer, RESEND_DELAY, RESEND_DELAY)
                    }
                } else {
                    activity.failedUpdate.clear()
                    activity.reSendNum = activity.reSendTime
                    synchronized(activity) { activity.updataSize-- }
                    activity.progressAdd(activity.updataSize)
                }
            }
            161 -> println("语音合成已就绪")
            162 -> {    // 用户有操作：停止自动对话，重新计时
                activity.tGetAnswer?.cancel()
                activity.autoChatList.clear()
                if (UserInfo.autoChatFlag == "true" || UserInfo.getAnswerFlag == "true") {
                    activity.autoGetAnswerTimer = object : TimerTask() {
                        override fun run() {
                            sendEmptyMessage(163)
                        }
                    }
                    activity.tGetAnswer = Timer()
                    // One-shot: it fires once after IDLE_TIME unless the next 162 cancels it
                    // first.
                    activity.tGetAnswer!!.schedule(activity.autoGetAnswerTimer, IDLE_TIME)
                }
            }
            163 -> startAuto()      // 空闲计时到：开始自动对话或自动出题
            164 -> {    // 回复已显示：发送下一句
                if (activity.autoChatList.isEmpty()) {
                    return
                }
                activity.chatListNum++
                if (UserInfo.autoChatFlag == "true" && activity.chatListNum < activity.autoChatList.size) {
                    sendAutoChat()
                } else {
                    startAuto()
                }
            }
        }
    }

    private fun startAuto() {
        activity.autoChatList.clear()
        activity.chatListNum = 0
        if (UserInfo.autoChatFlag == "true") {
            // Automatic chat takes priority when both switches are on.
            activity.autoChatList.addAll(answer.chatList.random())
            sendAutoChat()
        } else if (UserInfo.getAnswerFlag == "true") {
            // Only the text before the first slash is asked. An entry without a slash is asked
            // whole.
            activity.autoChatList.add(answer.answerList.random().split("/")[0])
            activity.sendMsgToAiServer(activity.autoChatList[0], speakFlag = true, mode = "answer")
        }
    }

    private fun sendAutoChat() {
        val line = activity.autoChatList[activity.chatListNum]
        addMsg(line, 0)
        activity.sendMsgToAiServer(line, speakFlag = true, mode = "autoChat")
    }

    private fun addMsg(text: String, type: Int) {
        activity.msgList.add(Msg(text, type))
        val recyclerView = activity.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter?.notifyItemInserted(activity.msgList.size - 1)
        recyclerView.scrollToPosition(activity.msgList.size - 1)
    }

    companion object {
        private const val IDLE_TIME = 20000L       // 无操作多久后自动对话
        private const val RESEND_DELAY = 2000L     // 失败消息的重发间隔
    }
}
