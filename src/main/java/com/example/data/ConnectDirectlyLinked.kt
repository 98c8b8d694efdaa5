/*
 * Records a direct link to the TV in the shared client state, saves it as the last paired TV when
 * a context exists, and always reports success.
 */
package com.example.data

import android.content.Context

internal fun connectDirectlyLinked(cleanIp: String, port: Int, tvName: String, context: Context?, onResult: (Boolean, String) -> Unit) {
            TvDeviceLinkManager._mobileClientState.value = TvDeviceLinkManager.MobileClientInfo(true, cleanIp, port, tvName, false, null)
            if (context != null) {
                TvDeviceLinkManager.saveLastPairedTv(context, cleanIp, port, tvName, "")
            }
            // The message names the IP rather than tvName, unlike the connected variant.
            onResult(true, "Linked to $cleanIp (Direct Mode)")
        }
