/*
 * Finds servers answering an HTTP /status endpoint on TvDeviceLinkManager.DEFAULT_PORT, first at
 * three fixed addresses and then across every host sharing the local address up to its last dot.
 * Fixed targets are probed one at a time: a 200 ms TCP connect gate, then a blocking GET whose
 * JSON fills a DiscoveredTv, handed on the main dispatcher to DiscoveredTvAddCoroutine with the
 * shared foundProbes list and callback. The sweep starts one SubnetProbeCoroutine per host in
 * batches of 25, finishing each batch before the next starts.
 */
package com.example.data

import android.content.Context
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import okhttp3.Request
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Scans localhost and the subnet for active TV instances.
 * Subnet probes run in chunks of 25 hosts at a time.
 */
suspend fun discoverTvOnSubnet(
    context: Context,
    onTvFound: (host: String, port: Int, tvName: String) -> Unit
) = coroutineScope {
    val localIp = TvDeviceLinkManager.getLocalIpAddress(context)
    // One list is shared by the fixed-target step and every subnet probe.
    val foundProbes = mutableListOf<TvDeviceLinkManager.DiscoveredTv>()

    // 1. Scan special local targets (localhost & Emulator host)
    val specialIps = listOf("10.0.2.2", "127.0.0.1", "10.0.2.15")
    specialIps.forEach { targetIp ->
        try {
            // Quick TCP socket pre-check (200ms) to avoid heavy overhead
            val socket = Socket()
            socket.connect(InetSocketAddress(targetIp, TvDeviceLinkManager.DEFAULT_PORT), 200)
            socket.close()
            
            // If we get here, port 8999 is open! Poll /status
            val request = Request.Builder()
                .url("http://$targetIp:${TvDeviceLinkManager.DEFAULT_PORT}/status")
                .get()
                .build()

            // execute() blocks whatever thread the caller's dispatcher provides; any failure is
            // swallowed by the surrounding catch.
            TvDeviceLinkManager.httpClient.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val bodyStr = response.body?.string() ?: ""
                    val json = JSONObject(bodyStr)
                    val tvName = json.optString("tvName", "SwapnoFlix Android TV 4K")
                    val isPaired = json.optBoolean("isPaired", false)
                    val pairingCode = json.optString("pairingCode", "")

                    val discoveredTv = TvDeviceLinkManager.DiscoveredTv(
                        ip = targetIp,
                        port = TvDeviceLinkManager.DEFAULT_PORT,
                        tvName = tvName,
                        isPaired = isPaired,
                        pairingCode = pairingCode
                    )

                    withContext(Dispatchers.Main) {
                        DiscoveredTvAddCoroutine(foundProbes, onTvFound, targetIp, tvName, discoveredTv).run()
                    }
                }
            }
        } catch (e: Exception) {}
    }

    // 2. Subnet sweep (skipped for loopback addresses)
    if (localIp != "127.0.0.1" && localIp.contains(".")) {
        val subnetPrefix = localIp.substringBeforeLast(".")
        val currentLastOctet = localIp.substringAfterLast(".").toIntOrNull() ?: 1
        val candidateIps = (1..254).filter { it != currentLastOctet }

        candidateIps.chunked(25).forEach { chunk ->
            val jobs = chunk.map { hostIp ->
                async {
                    SubnetProbeCoroutine(subnetPrefix, hostIp, foundProbes, onTvFound).run()
                }
            }
            // If a probe throws, awaitAll rethrows, ending the sweep and cancelling this scope.
            jobs.awaitAll()
        }
    }
}
