package com.example.ui.screens

// Default content type for the downloaded video items: every item has none.
object DownloadedVideoKeyDefault : Function1<Any?, Nothing?> {
    /**
     * The argument is ignored, so null and unexpected items also map to null.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
