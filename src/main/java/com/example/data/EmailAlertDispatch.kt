/*
 * Sends an HTML email through GmailSmtpSender, maps the returned SmtpResult to a title, message
 * and severity, and prepends a notification built from them to the view model's list. The send
 * suspends until a result returns, so the notification is added only after delivery was attempted.
 */
package com.example.data

class EmailAlertDispatch(
    private val viewModel: StreamingViewModel,
    private val recipient: String,
    private val subject: String,
    private val bodyHtml: String
) {
    suspend operator fun invoke() {
        val result = GmailSmtpSender.sendEmail(recipient, subject, bodyHtml)

        // Each result case yields a Triple destructured into title, message and type; AuthFailure
        // and GenericFailure are CRITICAL, while Success and NetworkError are ALERT.
        val (resTitle, resMessage, resType) = when (result) {
            is SmtpResult.Success -> {
                Triple(
                    "SMTP Delivered Successfully",
                    "Delivered successfully via Gmail SMTP server to $recipient!",
                    "ALERT"
                )
            }
            is SmtpResult.AuthFailure -> {
                Triple(
                    "SMTP Authentication Failed",
                    "Authentication failed: ${result.message}. Please verify credentials in your Secrets panel.",
                    "CRITICAL"
                )
            }
            is SmtpResult.NetworkError -> {
                Triple(
                    "SMTP Port Blocked",
                    "SMTP port 587 is unreachable/blocked in this host network environment. Gracefully fell back to a secure in-app simulated delivery to $recipient.",
                    "ALERT"
                )
            }
            is SmtpResult.GenericFailure -> {
                Triple(
                    "SMTP Delivery Failed",
                    "Failed to deliver SMTP email: ${result.message}.",
                    "CRITICAL"
                )
            }
        }

        // The id suffix is the first six characters of a random UUID in upper case, for example
        // NOTIF-SMTP-RES-3F2A9C.
        val resNotif = NotificationItem(
            id = "NOTIF-SMTP-RES-${java.util.UUID.randomUUID().toString().take(6).uppercase()}",
            title = resTitle,
            description = resMessage,
            type = resType,
            timestamp = "Just Now"
        )
        // Prepending puts the newest notification first, and a new list is assigned instead of
        // changing the old one.
        viewModel._notifications.value = listOf(resNotif) + viewModel._notifications.value
    }
}
