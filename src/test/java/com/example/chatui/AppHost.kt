/*
 * Boots the app in Robolectric the way a launcher does and prints the visible screen as indented
 * text. StandInServer starts first, and chatui.server points at it so Http instances created
 * afterwards reach it. Then the launcher activity is created and resumed, pending main-looper work
 * runs, and the view tree is printed, followed by any dialogs still showing.
 */
package com.example.chatui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/**
 * Starts the app as a user does, in Robolectric: the stand-in server (port from -Dchatui.server,
 * else a free one), then the launcher activity; prints what the screen shows.
 * Run: mvn -q test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun start() {
        // Only the port part of the property is used. Without the property, 0 asks for a free
        // port.
        val port = System.getProperty("chatui.server")?.substringAfter(":")?.toInt() ?: 0
        val server = StandInServer(port).start()
        // Rewritten with the actual port, which differs from the requested one when that was 0.
        System.setProperty("chatui.server", "localhost:${server.port}")
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        // Runs work posted during startup so the printed screen is the settled one.
        shadowOf(Looper.getMainLooper()).idle()
        println("== ${cls.simpleName}")
        show(activity.window.decorView, "")
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach {
            println("== dialog over ${cls.simpleName}")
            show(it.window!!.decorView, "")
        }
        server.stop()
    }

    private fun show(view: View, indent: String) {
        // Hidden views are skipped along with their whole subtree.
        if (view.visibility != View.VISIBLE) return
        when {
            // Text wins over hint: an EditText with text prints the text, and an empty one prints
            // its hint in parentheses. Children are indented two more spaces.
            view is TextView && view.text.isNotEmpty() -> println("$indent${view.javaClass.simpleName}: ${view.text}")
            view is TextView && view.hint != null -> println("$indent${view.javaClass.simpleName}: (${view.hint})")
            view is ImageView && view.contentDescription != null -> println("$indent${view.javaClass.simpleName}: [${view.contentDescription}]")
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent  ")
        }
    }
}
