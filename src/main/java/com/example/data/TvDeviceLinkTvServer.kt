/*
 * Runs the TV-side listener on fixed port 8999, storing the socket in
 * TvDeviceLinkManager.serverSocket so other code can close it. Each accepted connection is handed
 * to handleIncomingClient in its own launched coroutine. The loop ends when isServerActive goes
 * false or the socket closes. If the socket cannot be opened, for example because the port is in
 * use, host state is marked not running.
 */
package com.example.data

import android.util.Log
import java.net.ServerSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.startTvServer(localIp: String, code: String) {
    try {
        TvDeviceLinkManager.serverSocket = ServerSocket(8999).apply {
            reuseAddress = true
        }
        Log.i("TvDeviceLinkManager", "TvDeviceLink server started on http://$localIp:8999 with code $code")
        
        // Closing serverSocket from elsewhere makes accept() throw, and the catch below then
        // breaks out once isServerActive is false.
        while (TvDeviceLinkManager.isServerActive && TvDeviceLinkManager.serverSocket?.isClosed == false) {
            try {
                // accept() blocks this thread until a client connects, which is why each client is
                // handled in a separate coroutine.
                val clientSocket = TvDeviceLinkManager.serverSocket?.accept() ?: break
                launch {
                    TvDeviceLinkManager.handleIncomingClient(clientSocket)
                }
            } catch (e: Exception) {
                // While the server is still active, accept errors are logged and the loop keeps
                // listening.
                if (TvDeviceLinkManager.isServerActive) {
                    Log.w("TvDeviceLinkManager", "Error accepting client connection: ${e.message}")
                } else {
                    break
                }
            }
        }
    } catch (e: Exception) {
        Log.e("TvDeviceLinkManager", "Failed to start TV server", e)
        TvDeviceLinkManager._tvHostState.value = TvDeviceLinkManager._tvHostState.value.copy(isRunning = false)
        TvDeviceLinkManager.isServerActive = false
    }
}
