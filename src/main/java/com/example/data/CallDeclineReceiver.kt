package com.example.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.example.supabase
import io.github.jan.supabase.auth.auth

/** The Decline action of the incoming-call notification (`com.example.ACTION_DECLINE_CALL`). */
class CallDeclineReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val callId = intent.getStringExtra("call_id") ?: ""
        val calleeId = intent.getStringExtra("callee_id") ?: ""
        val session = CallSignalingManager.incomingCall.value?.takeIf { it.callId == callId }
            ?: CallInviteSession(callId = callId, roomId = "", callerId = "", callerName = "", calleeId = calleeId)
        val declinerId = supabase.auth.currentUserOrNull()?.id
            ?: context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("last_known_profile_id", null)
            ?: calleeId
        CallSignalingManager.declineIncomingCall(context.applicationContext, session, declinerId)
    }
}
