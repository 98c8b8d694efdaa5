/*
 * Process-wide holder for an app Context; @Volatile makes writes visible across threads.
 */
package com.example.data

import android.content.Context

object AppContextHolder {
    @Volatile
    var appContext: Context? = null
}
