/*
 * Tests voice input and spoken replies on the main screen. touch sends one touch event to the
 * hold-to-talk button, and speak presses, sets SpeechRecognizer.userSpeech and releases,
 * optionally slid upward to cancel. Spoken replies are read from main.AliTts.spoken, and the
 * speech token and its expiry from ShareUtil. Emoji tags in replies are checked through the
 * RainView's z and the gif ImageView.
 */
package com.example.chatui

import android.Manifest
import android.content.pm.PackageManager
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.example.chatui.emotion.RainView
import com.example.chatui.util.ShareUtil
import com.iflytek.cloud.SpeechRecognizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class VoiceTest : AppTestBase() {

    /**
     * Down time and event time are both now; x stays at 10 and only y varies, so a release can be
     * placed above the press.
     */
    private fun touch(main: MainActivity, action: Int, y: Float) {
        val now = SystemClock.uptimeMillis()
        main.findViewById<ImageButton>(R.id.sendVoiceBtn).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10f, y, 0))
    }

    /** Holds the voice button, says the words and lets go after sliding up by `slide` pixels. */
    private fun speak(main: MainActivity, words: String, slide: Float = 0f) {
        touch(main, MotionEvent.ACTION_DOWN, 500f)
        SpeechRecognizer.userSpeech = words
        touch(main, MotionEvent.ACTION_UP, 500f - slide)
    }

    @Test
    fun heldVoiceButtonSendsWhatWasSaid() {
        teach("今天天气怎么样？答：晴天")
        val main = loginToMain()
        click(main, R.id.voice_button)
        click(main, R.id.voice_button)
        touch(main, MotionEvent.ACTION_DOWN, 500f)
        // Pressing shows the slide-up-to-cancel hint and switches the button to the recording
        // image.
        assertEquals("上划取消发送", toast())
        assertEquals(R.drawable.recording, shadowOf(main.findViewById<ImageButton>(R.id.sendVoiceBtn).drawable).createdFromResId)
        SpeechRecognizer.userSpeech = "今天天气怎么样"
        // Releasing where the button was pressed puts the recognized text in voiceResult and sends
        // it, giving one user message of type 0 and one reply of type 1.
        touch(main, MotionEvent.ACTION_UP, 500f)
        idle()
        assertEquals("今天天气怎么样", main.findViewById<TextView>(R.id.voiceResult).text.toString())
        waitForReply(main, "晴天")
        assertEquals(listOf(0, 1), main.msgList.map { it.type })

        // Released 1000 pixels higher, at y = 500 - 1000 = -500, the recording is cancelled: a
        // toast, and no new message even after 2 s.
        speak(main, "不要发送这句", slide = 1000f)
        assertEquals("取消发送", toast())
        idleFor(2)
        assertEquals(2, main.msgList.size)

        // Empty speech shows the did-not-speak toast and sends nothing.
        speak(main, "")
        waitForToast("您好像没有说话哦")
        assertEquals(2, main.msgList.size)
    }

    @Test
    fun withoutTheMicrophonePermissionATipAsks() {
        // With the permission denied, a press requests RECORD_AUDIO; once the denial is reported,
        // the next press just shows the grant-permission toast.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val main = loginToMain()
        touch(main, MotionEvent.ACTION_DOWN, 500f)
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO),
            shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        main.onRequestPermissionsResult(1, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        touch(main, MotionEvent.ACTION_UP, 500f)
        touch(main, MotionEvent.ACTION_DOWN, 500f)
        assertEquals("请授予录音权限", toast())

        touch(main, MotionEvent.ACTION_UP, 500f)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)     // granted later, in the system settings
        // Once granted, a press goes straight to recording.
        touch(main, MotionEvent.ACTION_DOWN, 500f)
        assertEquals("上划取消发送", toast())
    }

    @Test
    fun repliesAreSpokenWithAFreshTokenWhenTheOldOneExpired() {
        val main = loginToMain()
        // The speech token is fetched after login and its expiry saved before any reply is spoken.
        waitFor("the speech token") { ShareUtil.getString("aliTokenExpireTime", main) != null }
        send(main, "你好")
        waitFor("speech") { main.AliTts.spoken.isNotEmpty() }
        assertEquals(listOf("可以通过说\"你应该说+答案\"的方式教我哦。"), main.AliTts.spoken)

        val oldToken = ShareUtil.getString("aliToken", main)
        // An expiry of 1 lies long in the past when compared in epoch seconds, so the next reply
        // fetches a new token and saves a later expiry.
        ShareUtil.putString("aliTokenExpireTime", "1", main)
        send(main, "不教")
        waitFor("speech with a new token") { main.AliTts.spoken.size == 2 }
        assertNotEquals(oldToken, ShareUtil.getString("aliToken", main))
        assertTrue(ShareUtil.getString("aliTokenExpireTime", main)!!.toLong() > System.currentTimeMillis() / 1000)
    }

    @Test
    fun withVoiceOffNothingIsSpoken() {
        // voiceFlag "false" in preferences turns speech off, so even after a second of idling past
        // the reply nothing has been spoken.
        ShareUtil.putString("voiceFlag", "false", app)
        val main = loginToMain()
        send(main, "你好")
        waitForReply(main, "可以通过说\"你应该说+答案\"的方式教我哦。")
        idleFor(1)
        assertTrue(main.AliTts.spoken.isEmpty())
    }

    @Test
    fun emojiTagsAreRemovedAndTheLastOnePlays() {
        // The tags are removed from the shown text; the [/:zzz] reply below leads to neither rain
        // nor gif.
        teach("你开心吗？答：我很开心哦[/:0hh][/:0dx]")
        teach("你是谁？答：秘密[/:zzz]")
        val main = loginToMain()
        val rain = main.findViewById<RainView>(R.id.emojiView)
        val gif = main.findViewById<ImageView>(R.id.gifView)
        send(main, "你是谁")
        waitForReply(main, "秘密")
        idleFor(1)
        assertEquals(0f, rain.z)
        assertNull(gif.drawable)

        var rained = false
        var gifShown = false
        var tries = 0
        // Which effect shows can differ between sends, so the loop sends up to 20 times until both
        // rain (z raised to 100) and the gif have been seen.
        while (!(rained && gifShown) && tries++ < 20) {
            // Resetting z lets the next round tell new rain apart from the last.
            rain.z = 0f
            send(main, "你开心吗")
            waitFor("an effect") { rain.z == 100f || gif.drawable != null }
            if (gif.drawable != null) {
                gifShown = true
                // The gif is cleared again within 3 s.
                idleFor(3)
                assertNull(gif.drawable)
            } else {
                rained = true
            }
        }
        assertTrue(rained && gifShown)
        // No tag text remains in any shown message.
        assertFalse(main.msgList.any { it.content.contains("[/:") })
    }
}
