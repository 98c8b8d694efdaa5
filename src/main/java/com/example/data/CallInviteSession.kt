/*
 * Holds the state of one call invitation between caller and callee: ids, call type, transport with
 * ICE or LiveKit connection data, optional shared media, direction, status and whether it came
 * from push.
 */
package com.example.data

data class CallInviteSession(
    val callId: String,
    val roomId: String,
    val callerId: String,
    val callerName: String,
    val callerAvatar: String = "",
    val calleeId: String = "",
    val calleeName: String = "",
    val callType: String = "audio",
    val transport: String = "p2p_webrtc",
    val iceServersJson: String = "",
    val mediaTitle: String = "",
    val mediaType: String = "",
    val mediaId: String = "",
    val livekitUrl: String = "",
    val livekitToken: String = "",
    val isIncoming: Boolean = true,
    val status: String = "ringing",
    val isFromPush: Boolean = false
)
