/*
 * Process-wide user and chat settings. Switches are strings compared with "true", so any other
 * value counts as off. mActivity lets other screens reach a live activity's views.
 */
package com.example.chatui.userInfo

import android.app.Activity

/**
 * 当前用户与聊天设置，各界面共用
 */
object UserInfo {
    var username = ""
    var userID = ""
    var petName = ""
    var userToken = ""              // 登录后为账户token，取得开放平台token后为接口token
    var userMsg = ""
    var g_data = ""
    var m_petName = ""
    var m_userID = ""
    var appKey = "YOUR_APP_KEY"     // 开放平台应用信息
    var secretKey = "YOUR_SECRET_KEY"
    var m_modeSD = 10               // 9 简单模式，10 深度模式
    var voiceSwitch = "true"
    var getAnswerFlag = "false"
    var autoChatFlag = "false"
    var tpRobot = "false"
    var permissionsGet: Int? = 0    // 1 权限已通过
    var rootDir = ""
    var mActivity: Activity? = null
}
