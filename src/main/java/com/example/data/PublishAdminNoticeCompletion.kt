/*
 * Forwards the publish result unchanged to the caller's onComplete callback.
 */
package com.example.data

internal fun publishAdminNoticeCompletion(onComplete: (Boolean) -> Unit, ok: Boolean) {
    onComplete(ok)
}
