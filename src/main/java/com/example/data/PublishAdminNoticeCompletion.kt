package com.example.data

private fun publishAdminNoticeCompletion(onComplete: (Boolean) -> Unit, ok: Boolean) {
    onComplete(ok)
}
