package com.example.chatui.http

// The websocket chat client is the real-time transcription client.
typealias WebSocketClient = com.example.chatui.WebIATWS.WebRTASR
