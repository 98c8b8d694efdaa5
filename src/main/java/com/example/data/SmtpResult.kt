package com.example.data

/** Outcome of [GmailSmtpSender.sendEmail]. */
sealed class SmtpResult {
    object Success : SmtpResult()
    data class AuthFailure(val message: String) : SmtpResult()
    data class NetworkError(val message: String) : SmtpResult()
    data class GenericFailure(val message: String) : SmtpResult()
}
