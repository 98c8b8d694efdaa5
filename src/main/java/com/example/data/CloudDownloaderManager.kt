package com.example.data

import android.util.Log
import androidx.lifecycle.viewModelScope
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.Request

/**
 * Vault downloads of catalogue titles: the gateway's `/download/{id}` link of the chosen quality is written to
 * `secure_vault/vault_cloud_<id>.mp4`. Status is "IDLE", "DOWNLOADING", "DOWNLOADED" or "ERROR" in `_cloudDownloads`.
 */
class CloudDownloaderManager(private val viewModel: StreamingViewModel) {
    private val jobs = ConcurrentHashMap<String, Job>()

    private fun vaultFile(id: String) = File(viewModel.getSecureVaultDirectory(), "vault_cloud_$id.mp4")

    private fun update(id: String, transform: (CloudDownloadItem) -> CloudDownloadItem) =
        viewModel._cloudDownloads.update { map -> map[id]?.let { map + (id to transform(it)) } ?: map }

    fun start(item: CloudDownloadItem, option: DownloadQualityOption) {
        viewModel._cloudDownloads.update {
            it + (item.id to item.copy(downloadUrl = option.url, resolution = option.resolution, sizeBytes = option.sizeBytes,
                sizeFormatted = option.sizeFormatted, downloadStatus = "DOWNLOADING", downloadProgress = 0f, downloadedBytes = 0, errorMessage = ""))
        }
        launchDownload(item.id)
    }

    private fun launchDownload(id: String) {
        jobs.remove(id)?.cancel()
        jobs[id] = viewModel.viewModelScope.launch(Dispatchers.IO) {
            val item = viewModel._cloudDownloads.value[id] ?: return@launch
            val file = vaultFile(id)
            try {
                val request = Request.Builder().url(item.downloadUrl).header("x-device-id", viewModel.hardwareDeviceId).build()
                viewModel.gatewayHttpClient.newCall(request).execute().use { res ->
                    if (!res.isSuccessful) {
                        update(id) { it.copy(downloadStatus = "ERROR", errorMessage = "Server HTTP error ${res.code}") }
                        return@launch
                    }
                    val total = res.body.contentLength().takeIf { it > 0 } ?: item.sizeBytes
                    var done = 0L
                    var lastUpdate = 0L
                    res.body.byteStream().use { input ->
                        FileOutputStream(file).use { out ->
                            val buffer = ByteArray(16384)
                            while (isActive) {
                                val n = input.read(buffer)
                                if (n == -1) break
                                out.write(buffer, 0, n)
                                done += n
                                if (System.currentTimeMillis() - lastUpdate >= 250) {
                                    lastUpdate = System.currentTimeMillis()
                                    update(id) { it.copy(downloadedBytes = done, downloadProgress = if (total > 0) (done.toFloat() / total).coerceIn(0f, 1f) else 0f) }
                                }
                            }
                        }
                    }
                    ensureActive()
                    update(id) { it.copy(downloadStatus = "DOWNLOADED", downloadProgress = 1f, downloadedBytes = done, sizeBytes = done, localVaultPath = file.absolutePath) }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w("CloudDownloader", "Vault download of $id failed: ${e.message}")
                update(id) { it.copy(downloadStatus = "ERROR", errorMessage = e.message ?: "Network error during transfer") }
            }
        }
    }

    /** Re-reads the vault: a finished file marks its item downloaded; a failed or idle item with a link starts again. */
    fun pollStatuses() {
        for (item in viewModel._cloudDownloads.value.values) {
            val file = vaultFile(item.id)
            if (item.downloadStatus != "DOWNLOADING" && item.sizeBytes > 0 && file.length() == item.sizeBytes) {
                update(item.id) { it.copy(downloadStatus = "DOWNLOADED", downloadProgress = 1f, localVaultPath = file.absolutePath) }
            } else if ((item.downloadStatus == "ERROR" || item.downloadStatus == "IDLE") && item.downloadUrl.isNotBlank()) {
                update(item.id) { it.copy(downloadStatus = "DOWNLOADING", downloadProgress = 0f, errorMessage = "") }
                launchDownload(item.id)
            }
        }
    }

    /** Stops the transfer and drops the partial file; the item stays, idle. */
    fun cancel(id: String) {
        jobs.remove(id)?.cancel()
        vaultFile(id).delete()
        update(id) { it.copy(downloadStatus = "IDLE", downloadProgress = 0f, downloadedBytes = 0, localVaultPath = "") }
    }

    /** Stops the transfer, deletes the vault file and removes the item. */
    fun delete(id: String) {
        jobs.remove(id)?.cancel()
        vaultFile(id).delete()
        viewModel._cloudDownloads.update { it - id }
    }
}
