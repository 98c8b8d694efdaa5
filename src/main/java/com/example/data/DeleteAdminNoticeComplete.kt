/*
 * Passes the boolean held in a shared Ref.BooleanRef straight to the completion callback.
 */
package com.example.data

import kotlin.jvm.internal.Ref

suspend fun deleteAdminNoticeComplete(onComplete: (Boolean) -> Unit, ok: Ref.BooleanRef) {
    onComplete(ok.element)
}
