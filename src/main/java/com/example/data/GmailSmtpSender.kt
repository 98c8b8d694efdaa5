/*
 * Sends one HTML email through an authenticated SMTP server, reading the host, port, trust list
 * and credentials from BuildConfig. sendEmail first checks isConfigured. It then runs on the IO
 * dispatcher to build the session properties, a session whose authenticator returns the same
 * credentials, and a MIME message, which it hands to Transport.send. Every outcome comes back as
 * an SmtpResult value rather than a thrown exception, including missing configuration, and
 * authentication, connection and other failures each map to their own variant.
 */
package com.example.data

import android.util.Log
import com.example.BuildConfig
import com.sun.mail.util.MailConnectException
import java.io.IOException
import java.util.Properties
import javax.mail.AuthenticationFailedException
import javax.mail.Authenticator
import javax.mail.Message
import javax.mail.PasswordAuthentication
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object GmailSmtpSender {
    private const val TAG = "GmailSmtpSender"

    /**
     * Both credentials are read from BuildConfig on every access, so the configuration check, the
     * sender address and the authenticator all see the same values.
     */
    val smtpUser: String get() = BuildConfig.SMTP_USER
    val smtpPassword: String get() = BuildConfig.SMTP_PASSWORD

    fun isConfigured(): Boolean {
        val user = smtpUser
        val pass = smtpPassword
        // Both values must be non-blank and must not contain either known placeholder text, so a
        // user of "your_email@x" fails even with a real password.
        return user.isNotBlank() && !user.contains("your_email") && !user.contains("SMTP_GMAIL_USER_PLACEHOLDER") &&
                pass.isNotBlank() && !pass.contains("your_app_password") && !pass.contains("SMTP_GMAIL_APP_PASS_PLACEHOLDER")
    }

    /**
     * Attempts real email delivery using javax.mail via Gmail SMTP port 587 with STARTTLS.
     */
    suspend fun sendEmail(
        recipient: String,
        subject: String,
        bodyHtml: String
    ): SmtpResult = withContext(Dispatchers.IO) {
        // Missing configuration returns GenericFailure without making any network attempt.
        if (!isConfigured()) {
            Log.w(TAG, "Gmail SMTP is not fully configured in Secrets Panel. Falling back to simulation.")
            return@withContext SmtpResult.GenericFailure("SMTP is not configured in Secrets Panel.")
        }

        try {
            val host = BuildConfig.SMTP_HOST
            val port = BuildConfig.SMTP_PORT

            val props = Properties().apply {
                put("mail.smtp.host", host)
                put("mail.smtp.port", port)
                put("mail.smtp.auth", "true")
                put("mail.smtp.starttls.enable", "true")
                // Because STARTTLS is required, a server that does not offer it makes the send
                // fail instead of continuing unencrypted.
                put("mail.smtp.starttls.required", "true")
                // Hosts whose certificate is trusted without a CA (the local stand-in); blank = the system CAs only.
                if (BuildConfig.SMTP_SSL_TRUST.isNotBlank()) put("mail.smtp.ssl.trust", BuildConfig.SMTP_SSL_TRUST)
                // Connection and read timeouts in milliseconds
                put("mail.smtp.connectiontimeout", "3000")
                // Both limits are 3000 ms, so an unreachable host or a silent server fails within
                // seconds instead of holding the coroutine.
                put("mail.smtp.timeout", "3000")
            }

            // JavaMail asks this authenticator for credentials because mail.smtp.auth is set to
            // true.
            val session = Session.getInstance(props, object : Authenticator() {
                override fun getPasswordAuthentication(): PasswordAuthentication {
                    return PasswordAuthentication(smtpUser, smtpPassword)
                }
            })

            val message = MimeMessage(session).apply {
                setFrom(InternetAddress(smtpUser, "SwapnoFlix Streaming Platform"))
                // parse accepts a comma-separated list, so several recipients can be given, and a
                // malformed address throws into the final catch.
                setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipient))
                setSubject(subject, "UTF-8")
                setContent(bodyHtml, "text/html; charset=utf-8")
            }

            // This single blocking call connects, authenticates, sends and closes, which is why
            // the whole function runs on Dispatchers.IO.
            Transport.send(message)
            Log.i(TAG, "Success! Real email dispatched successfully via Gmail SMTP to $recipient")
            SmtpResult.Success
        } catch (e: AuthenticationFailedException) {
            Log.e(TAG, "SMTP Authentication Failed for $recipient: ${e.localizedMessage}", e)
            SmtpResult.AuthFailure(e.localizedMessage ?: "Invalid Gmail SMTP credentials.")
        } catch (e: MailConnectException) {
            Log.e(TAG, "SMTP Connection Failed (likely outbound port 587 blocked) for $recipient: ${e.localizedMessage}", e)
            SmtpResult.NetworkError(e.localizedMessage ?: "Connection timed out.")
        } catch (e: Exception) {
            val msg = e.localizedMessage ?: ""
            // Any IOException, or any message containing "timeout" or "connect" in any case,
            // counts as a network error. For example, "Could not connect to SMTP host" becomes
            // NetworkError, while other messages become GenericFailure.
            if (msg.contains("timeout", ignoreCase = true) || msg.contains("connect", ignoreCase = true) || e is IOException) {
                Log.e(TAG, "SMTP Connection/Timeout Error for $recipient: $msg", e)
                SmtpResult.NetworkError(msg)
            } else {
                Log.e(TAG, "SMTP Delivery Failed to $recipient: $msg", e)
                SmtpResult.GenericFailure(msg)
            }
        }
    }
}
