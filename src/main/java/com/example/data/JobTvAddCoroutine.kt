/*
 * Does the same dedupe-and-publish step as DiscoveredTvAddCoroutine, keyed on testIp.
 */
package com.example.data

internal class JobTvAddCoroutine(
    private val foundList: MutableList<TvDeviceLinkManager.DiscoveredTv>,
    private val onTvFound: ((String, Int, String) -> Unit)?,
    private val testIp: String,
    private val tvName: String,
    private val tv: TvDeviceLinkManager.DiscoveredTv
) {
    fun run() {
        synchronized(foundList) {
            if (foundList.none { it.ip == testIp }) {
                foundList.add(tv)
                TvDeviceLinkManager._discoveredTvs.value = foundList.toList()
            }
        }
        // Reports port 8999 whatever tv.port holds, and fires even for a duplicate IP.
        onTvFound?.invoke(testIp, 8999, tvName)
    }
}
