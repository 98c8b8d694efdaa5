/*
 * Builds the list of download quality choices for one subject. It first normalizes the subject ID.
 * IDs starting with hc_, tf_, toffee_ or hl_ get two fixed gateway download links. Other IDs ask
 * the gateway's downloads endpoint and keep only entries that have a URL, sorted by resolution
 * from highest to lowest. If that request throws, returns nothing usable or has no "downloads"
 * key, four fixed gateway links are returned instead. The base URL, device ID and VIP flag are
 * read from the view model once per call.
 */
package com.example.data

import android.util.Log

internal class DownloadOptionsForSubjectLoader(
    private val subjectId: String,
    private val viewModel: StreamingViewModel,
) {
    suspend operator fun invoke(): List<DownloadQualityOption> {
        // Prefixed IDs are used whole; other IDs keep only the part before the first underscore
        val isExternalId = subjectId.startsWith("hc_") || subjectId.startsWith("tf_") || subjectId.startsWith("toffee_") || subjectId.startsWith("hl_") || subjectId.startsWith("mb_")
        // For example, "abc123_5" becomes "abc123" and "hc_abc_5" stays whole. "mb_" IDs are also
        // kept whole, but the next prefix check leaves them out, so they go to the gateway
        // request.
        val cleanId = if (isExternalId) subjectId.trim() else subjectId.substringBefore("_").trim()
        // An ID such as "_5" trims down to blank, so the call returns an empty list without any
        // network request.
        if (cleanId.isBlank()) return emptyList()

        // Trimming the trailing slash stops a double slash when "/download/..." is appended.
        val baseUrl = viewModel.gatewayBaseUrl.trimEnd('/')
        val deviceId = viewModel.hardwareDeviceId
        val isVip = viewModel._isVipUser.value

        if (cleanId.startsWith("hc_") || cleanId.startsWith("tf_") || cleanId.startsWith("toffee_") || cleanId.startsWith("hl_")) {
            // The vip flag is added only for VIP users, while device_id is always sent.
            val vipSuffix = if (isVip) "&vip=1" else ""
            val q1080 = "$baseUrl/download/$cleanId?quality=1080p$vipSuffix&device_id=$deviceId"
            val q720 = "$baseUrl/download/$cleanId?quality=720p$vipSuffix&device_id=$deviceId"

            return listOf(
                DownloadQualityOption("1080p", 1080, "Full HD (Original)", 1600_000_000, q1080, false, "MP4"),
                DownloadQualityOption("720p", 720, "HD (~950 MB)", 950_000_000, q720, false, "MP4")
            )
        }

        try {
            val params = mapOf(
                "subject_id" to cleanId,
                "se" to "0",
                "ep" to "0"
            )
            // A null result is handled the same way as a response without "downloads", so the code
            // falls through to the fixed list.
            val resJson = viewModel.requestGatewayJson("/api/external/downloads", params)
            if (resJson != null && resJson.has("downloads")) {
                val jsonArr = resJson.getJSONArray("downloads")
                val list = mutableListOf<DownloadQualityOption>()
                for (i in 0 until jsonArr.length()) {
                    val obj = jsonArr.getJSONObject(i)
                    val dlUrl = obj.optString("url", "")
                    val resName = obj.optString("resolution", "HD")
                    // When resolution_num is missing, it is guessed from the name. For example,
                    // "720p HD" gives 720, and "4K" matches nothing and gives 360.
                    val resNum = obj.optInt("resolution_num", if (resName.contains("1080")) 1080 else if (resName.contains("720")) 720 else if (resName.contains("480")) 480 else 360)
                    val sizeFmt = obj.optString("size_formatted", "")
                    val sizeBytes = obj.optLong("size_bytes", 0L)
                    val vipLocked = obj.optBoolean("vip_locked", false)
                    val format = obj.optString("format", "MP4")
                    // Entries with a blank or missing URL are dropped.
                    if (dlUrl.isNotBlank()) {
                        list.add(DownloadQualityOption(resName, resNum, sizeFmt, sizeBytes, dlUrl, vipLocked, format))
                    }
                }
                // An empty array, or one where every URL is blank, leads to the fixed fallback
                // list below.
                if (list.isNotEmpty()) {
                    return list.sortedByDescending { it.resolutionNum }
                }
            }
        } catch (e: Exception) {
            // Failures are only logged, and the fixed fallback list is used instead.
            Log.w("StreamingViewModel", "Failed to fetch download options for $cleanId: ${e.message}")
        }

        val vipSuffix = if (isVip) "&vip=1" else ""
        val d1080 = "$baseUrl/download/$cleanId?quality=1080p$vipSuffix&device_id=$deviceId"
        val d720 = "$baseUrl/download/$cleanId?quality=720p$vipSuffix&device_id=$deviceId"
        val d480 = "$baseUrl/download/$cleanId?quality=480p$vipSuffix&device_id=$deviceId"
        val d360 = "$baseUrl/download/$cleanId?quality=360p$vipSuffix&device_id=$deviceId"

        // Sizes here are fixed estimates, not values from the server, and the list is ordered
        // highest resolution first to match the gateway path.
        return listOf(
            DownloadQualityOption("1080p", 1080, "Full HD (~2.4 GB)", 2576980377, d1080, false, "MP4"),
            DownloadQualityOption("720p", 720, "HD (~1.4 GB)", 1503238553, d720, false, "MP4"),
            DownloadQualityOption("480p", 480, "SD (~750 MB)", 786432000, d480, false, "MP4"),
            DownloadQualityOption("360p", 360, "Mobile (~380 MB)", 398458880, d360, false, "MP4")
        )
    }
}
