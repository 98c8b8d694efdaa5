package com.example.data

/**
 * Stands in for the three members of `InvidiousService` (InvidiousService.kt, area 10) that the download pool's fallbacks call,
 * while that file is out of the build on this branch: no instances, no answers. Delete this file once InvidiousService.kt compiles.
 */
object InvidiousService {
    val instances: List<String> = emptyList()

    internal fun executeWithFailover(path: String): String? = null

    internal fun executePipedWithFailover(path: String): String? = null
}
