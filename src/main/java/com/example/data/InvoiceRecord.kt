/*
 * Groups one invoice's fields, each held as a plain string, including date, amount and status.
 */
package com.example.data

data class InvoiceRecord(
    val id: String,
    val date: String,
    val planName: String,
    val amount: String,
    val paymentMethod: String,
    val status: String
)
