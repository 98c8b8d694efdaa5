/*
 * Hands the given public URL to the completion callback as its result.
 */
package com.example.data

internal fun completeAvatarUpload(onComplete: (String?) -> Unit, publicUrl: String) =
    onComplete(publicUrl)
