package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.data.StreamingViewModel
import com.example.ui.theme.LocalAppColors

/** Asks a new user for a friend's referral code; Skip closes it, Apply Code hands the trimmed code to onSubmit. */
@Composable
fun ReferralCodeInputDialog(viewModel: StreamingViewModel, onDismiss: () -> Unit, onSubmit: (String) -> Unit) {
    val colors = LocalAppColors.current
    var code by remember { mutableStateOf("") }
    Dialog(onDismissRequest = onDismiss) {
        Card(shape = RoundedCornerShape(20.dp), colors = CardDefaults.cardColors(containerColor = colors.cardBg)) {
            Column(Modifier.padding(20.dp)) {
                Text("Have a referral code?", color = colors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                Text("Enter a friend's code to claim your bonus.", color = colors.textSecondary, fontSize = 13.sp)
                Spacer(Modifier.height(14.dp))
                OutlinedTextField(
                    value = code,
                    onValueChange = { code = it.uppercase().filter { c -> c.isLetterOrDigit() || c == '-' }.take(20) },
                    singleLine = true,
                    placeholder = { Text("Referral code") },
                    modifier = Modifier.fillMaxWidth().testTag("referral_code_input")
                )
                viewModel.referralCodeError.collectAsState().value?.let { Text(it, color = Color(0xFFFF5252), fontSize = 12.sp, modifier = Modifier.testTag("referral_code_error")) }
                Spacer(Modifier.height(14.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = onDismiss, content = skipText)
                    Button(
                        onClick = { onSubmit(code.trim()) },
                        enabled = code.isNotBlank(),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE50914)),
                        content = applyCodeText
                    )
                }
            }
        }
    }
}
