package com.example

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.CallInviteSession

/** Full-screen incoming call: caller avatar and name, what the call is, Decline and Answer. */
@Composable
fun NativeIncomingCallWindowUI(session: CallInviteSession, onAccept: () -> Unit, onDecline: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFF101010)).padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AsyncImage(
            model = session.callerAvatar.ifBlank { null },
            contentDescription = session.callerName,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(120.dp).clip(CircleShape).background(Color(0xFFE50914))
        )
        Spacer(Modifier.height(24.dp))
        Text(session.callerName, color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Text(
            if (session.callType == "cowatch_video") "Invites you to watch ${session.mediaTitle}".trim() else "Incoming voice call",
            color = Color.LightGray, fontSize = 16.sp
        )
        Spacer(Modifier.height(64.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(48.dp)) {
            Button(onClick = onDecline, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFD32F2F))) { Text("Decline") }
            Button(onClick = onAccept, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2E7D32))) { Text("Answer") }
        }
    }
}
