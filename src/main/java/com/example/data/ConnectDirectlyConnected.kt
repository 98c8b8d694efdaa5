/*
 * Records a direct connection to the TV at cleanIp:port in the shared client state, saves it as
 * the last paired TV when a context is given, and reports success.
 */
package com.example.data

import android.content.Context

internal fun connectDirectlyConnected(cleanIp: String, port: Int, resolvedName: String, context: Context?, onResult: (Boolean, String) -> Unit) {
            TvDeviceLinkManager._mobileClientState.value = TvDeviceLinkManager.MobileClientInfo(true, cleanIp, port, resolvedName, false, null)
            // Without a context the connection stays in memory only and is not persisted.
            if (context != null) {
                TvDeviceLinkManager.saveLastPairedTv(context, cleanIp, port, resolvedName, "")
            }
            onResult(true, "Connected to $resolvedName ($cleanIp)")
        }
