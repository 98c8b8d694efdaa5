/*
 * Records one found TV in the shared list at most once per IP, republishes a snapshot, then calls
 * onTvFound.
 */
package com.example.data

internal class DiscoveredTvAddCoroutine(
    private val foundList: MutableList<TvDeviceLinkManager.DiscoveredTv>,
    private val onTvFound: ((String, Int, String) -> Unit)?,
    private val probeIp: String,
    private val tvName: String,
    private val tv: TvDeviceLinkManager.DiscoveredTv
) {
    fun run() {
        // The lock makes the check-then-add atomic across concurrent probes, and observers get a
        // copy.
        synchronized(foundList) {
            if (foundList.none { it.ip == probeIp }) {
                foundList.add(tv)
                TvDeviceLinkManager._discoveredTvs.value = foundList.toList()
            }
        }
        // This runs even for an IP already listed.
        onTvFound?.invoke(probeIp, TvDeviceLinkManager.DEFAULT_PORT, tvName)
    }
}
