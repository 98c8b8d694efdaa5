/*
 * Hands the boolean reference's current value to the callback at the moment of the call.
 */
package com.example.data

import kotlin.jvm.internal.Ref

suspend fun notifyNoticeModalMasterSwitch(onComplete: (Boolean) -> Unit, ok: Ref.BooleanRef) {
        onComplete(ok.element)
    }
