package com.example.chatui

/**
 * 一条聊天消息，type 0 为用户（右侧），1 为机器人（左侧）
 */
class Msg(val content: String, val type: Int)
