/*
 * Passes the boolean reference's current value to the completion callback.
 */
package com.example.data

import kotlin.jvm.internal.Ref

internal fun completeAdminNoticeToggle(onComplete: (Boolean) -> Unit, ok: Ref.BooleanRef) {
    onComplete(ok.element)
}
