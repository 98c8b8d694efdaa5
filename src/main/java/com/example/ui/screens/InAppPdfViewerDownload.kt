/*
 * Loads a PDF from a URL into a cache file in the app's cache directory and renders up to 50 of
 * its pages into bitmaps. Progress and results go into Compose MutableState holders that the
 * caller owns. On a cache hit of at least 100 bytes it renders at once. Otherwise it downloads the
 * file, handling redirects by hand, checks that the file starts with the PDF signature, and then
 * renders it. Both render paths size their bitmaps with the two private helpers at the end: one
 * splits the free heap across the pages, and the other turns that budget into bitmap dimensions.
 */
package com.example.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.runtime.MutableState
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.absoluteValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The blocking network and file calls run on the caller's dispatcher, and only the final state
 * updates move to Dispatchers.Main. Any Exception thrown along the way ends as a message in
 * downloadError, with isDownloading set back to false.
 */
internal suspend fun inAppPdfViewerDownload(
    context: Context,
    resolvedUrl: String,
    isDownloading: MutableState<Boolean>,
    downloadError: MutableState<String?>,
    downloadProgress: MutableState<String>,
    isVip: Boolean,
    devId: String,
    localPdfFile: MutableState<File?>,
    pdfPages: MutableState<List<Bitmap>>,
) {
                try {
                    isDownloading.value = true
                    downloadError.value = null
                    downloadProgress.value = "Connecting to study notes..."

                    // Use a persistent cache so repeated opens are instant
                    val cacheDir = File(context.cacheDir, "pdf_notes_cache")
                    // mkdirs returns false when the directory already exists, and that result is
                    // ignored. If the directory really is missing, the failure shows up when
                    // FileOutputStream tries to create the cache file.
                    cacheDir.mkdirs()
                    // Named by URL hash so each unique PDF gets its own cache entry
                    val cacheFile = File(cacheDir, "pdf_${resolvedUrl.hashCode().absoluteValue}.pdf")

                    // ── If a cached file of at least 100 bytes exists, skip download entirely ──
                    if (cacheFile.exists() && cacheFile.length() >= 100) {
                        // A cached file is rendered without the signature check used after a
                        // download. A partial copy and a file that failed that check were both
                        // deleted at the time, so neither can reach this branch.
                        localPdfFile.value = cacheFile
                        downloadProgress.value = "Rendering pages..."
                        val descriptor = ParcelFileDescriptor.open(cacheFile, ParcelFileDescriptor.MODE_READ_ONLY)
                        val bitmaps = mutableListOf<Bitmap>()
                        try {
                            val renderer = PdfRenderer(descriptor)
                            try {
                                // The page cap and the pages' share of the heap bound memory.
                                val count = renderer.pageCount.coerceAtMost(50)
                                val pixelsPerPage = pdfPixelsPerPage(count)
                                for (i in 0 until count) {
                                    val page = renderer.openPage(i)
                                    try {
                                        val bitmap = pdfPageBitmap(page, pixelsPerPage)
                                        val canvas = Canvas(bitmap)
                                        // A new ARGB_8888 bitmap starts transparent, so it is
                                        // painted white first. Any area that PdfRenderer leaves
                                        // undrawn then shows as white.
                                        canvas.drawColor(Color.WHITE)
                                        @Suppress("DEPRECATION")
                                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                                        bitmaps.add(bitmap)
                                    } finally {
                                        // PdfRenderer allows only one open page at a time, so each
                                        // page must be closed before the next openPage call.
                                        page.close()
                                    }
                                }
                            } finally {
                                renderer.close()
                            }
                        } finally {
                            descriptor.close()
                        }
                        // The full list is published in one assignment on the main dispatcher, so
                        // observers never see a half-built page list. Only after that does the
                        // loading flag drop.
                        withContext(Dispatchers.Main) {
                            pdfPages.value = bitmaps
                            isDownloading.value = false
                        }
                        return
                    }

                    downloadProgress.value = "Downloading PDF notes..."

                    // Manual redirect loop — follows up to 6 redirects, sending the headers on each hop
                    var urlString = resolvedUrl
                    var redirectCount = 0
                    val maxRedirects = 6
                    var finalStream: InputStream? = null
                    var finalConnection: HttpURLConnection? = null
                    var errorBody = ""
                    var statusCode = 0

                    // Each pass makes one request, and each 3xx response raises redirectCount. At
                    // most six requests go out. If the sixth is also a redirect, the loop ends
                    // with finalStream still null and the check below throws.
                    while (redirectCount < maxRedirects) {
                        val url = URL(urlString)
                        val conn = url.openConnection() as HttpURLConnection
                        // HttpURLConnection on its own also does not follow a redirect that
                        // switches between http and https, so handling each hop here covers that
                        // case too.
                        conn.instanceFollowRedirects = false
                        conn.connectTimeout = 15_000
                        conn.readTimeout = 25_000
                        conn.setRequestProperty("User-Agent", "NotesApp/3.0 (Android; LearnCourseViewer)")
                        if (isVip) conn.setRequestProperty("X-User-Tier", "PREMIUM")
                        if (devId.isNotBlank()) conn.setRequestProperty("X-Device-Id", devId)
                        conn.connect()
                        statusCode = conn.responseCode

                        when (statusCode) {
                            in 200..299 -> {
                                // The connection stays open so the body can be streamed into the
                                // cache file. It is disconnected only after the copy finishes.
                                finalStream = conn.getInputStream()
                                finalConnection = conn
                                break
                            }
                            in 300..399 -> {
                                val location = conn.getHeaderField("Location")
                                conn.disconnect()
                                if (location.isNullOrBlank())
                                    throw Exception("Redirect missing location header ($statusCode)")
                                // A relative Location such as /files/a.pdf is resolved against the
                                // current URL. Absolute http or https values are used as they are.
                                urlString = if (location.startsWith("http://") || location.startsWith("https://"))
                                    location else URL(url, location).toString()
                                redirectCount++
                            }
                            else -> {
                                val errStream = conn.errorStream ?: conn.inputStream
                                errorBody = errStream?.bufferedReader()?.use { it.readText() } ?: ""
                                conn.disconnect()
                                // A non-blank body shorter than 200 characters becomes the message
                                // shown to the user. A longer or empty body falls back to the
                                // status code.
                                val msg = if (errorBody.isNotBlank() && errorBody.length < 200) errorBody
                                          else "Server returned HTTP $statusCode"
                                throw Exception(msg)
                            }
                        }
                    }

                    if (finalStream == null)
                        throw Exception("Failed to load PDF document from server")

                    // Download to cache file (replaces any previous bad download)
                    try {
                        // use closes both streams even if copyTo throws. The catch then deletes
                        // the partial file, so the 100-byte cache check cannot pick it up on the
                        // next open.
                        finalStream.use { stream ->
                            FileOutputStream(cacheFile).use { out ->
                                stream.copyTo(out)
                            }
                        }
                    } catch (e: Exception) {
                        cacheFile.delete()
                        throw e
                    }
                    finalConnection?.disconnect()

                    // ── PDF magic bytes check — every real PDF starts with %PDF ──────
                    if (cacheFile.length() >= 4) {
                        val header = ByteArray(4)
                        FileInputStream(cacheFile).use { it.read(header) }
                        val magic = String(header, Charsets.UTF_8)
                        if (magic != "%PDF") {
                            // Not a real PDF — delete bad/cached file and show friendly error
                            val body = cacheFile.readText().take(300)
                            cacheFile.delete()
                            val isTrialMsg = body.contains("error_code") ||
                                             body.contains("TRIAL_EXPIRED") ||
                                             body.contains("detail")
                            throw Exception(
                                if (isTrialMsg) "PDF trial expired or upgrade required"
                                else "Downloaded file is not a valid PDF document"
                            )
                        }
                    }

                    localPdfFile.value = cacheFile
                    downloadProgress.value = "Rendering pages..."

                    // ── Render PDF pages to Bitmaps using android.graphics.pdf.PdfRenderer ──
                    val descriptor = ParcelFileDescriptor.open(
                        cacheFile,
                        ParcelFileDescriptor.MODE_READ_ONLY
                    )
                    val bitmaps = mutableListOf<Bitmap>()
                    try {
                        val renderer = PdfRenderer(descriptor)
                        try {
                            val pageCount = renderer.pageCount.coerceAtMost(50) // cap at 50 pages
                            // A page count of 0 gives an empty loop, and pdfPages is set to an
                            // empty list.
                            val pixelsPerPage = pdfPixelsPerPage(pageCount)

                            for (i in 0 until pageCount) {
                                val page = renderer.openPage(i)
                                try {
                                    val bitmap = pdfPageBitmap(page, pixelsPerPage)
                                    // Fill white background before rendering
                                    val canvas = Canvas(bitmap)
                                    canvas.drawColor(Color.WHITE)
                                    @Suppress("DEPRECATION")
                                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                                    bitmaps.add(bitmap)
                                } finally {
                                    page.close()
                                }
                            }
                        } finally {
                            renderer.close()
                        }
                    } finally {
                        descriptor.close()
                    }

                    withContext(Dispatchers.Main) {
                        pdfPages.value = bitmaps
                        isDownloading.value = false
                    }

                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        // An exception without a message falls back to this generic text.
                        downloadError.value = e.message ?: "Failed to load PDF notes"
                        isDownloading.value = false
                    }
                }
}

/**
 * All pages are held at once, at 4 bytes a pixel, so each of [pageCount] pages gets an equal share of half
 * the heap that is still free (50 letter pages at 2x would take about 390 MB).
 */
private fun pdfPixelsPerPage(pageCount: Int): Long {
    val runtime = Runtime.getRuntime()
    // For example, with maxMemory 512 MB, totalMemory 200 MB and freeMemory 88 MB, 400 MB is left.
    // Half of that is 200 MB, which at 4 bytes a pixel is roughly 50 million pixels, or about 1
    // million per page across 50 pages. A page count of 0 is raised to 1 so the division cannot be
    // by zero.
    return (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()) / 2 / 4 / pageCount.coerceAtLeast(1)
}

/**
 * A bitmap for [page] at 2x at most, within [pixelsPerPage]: at 2x a 612x792 page becomes 1224x1584. Each
 * side is capped on its own, so a 1200x800 page becomes 2048x1600.
 */
private fun pdfPageBitmap(page: PdfRenderer.Page, pixelsPerPage: Long): Bitmap {
    // With a budget of 1 million pixels, a 612x792 page gets a scale of sqrt(1000000 / 484704),
    // about 1.436, and becomes 879x1137. The 2.0 ceiling takes over only when the budget is at
    // least four times the page area.
    val scale = minOf(2.0, Math.sqrt(pixelsPerPage.toDouble() / (page.width * page.height)))
    // Each side is truncated by toInt before its cap is applied. Because of this, when the scale
    // comes from the square root, the product of the two sides never exceeds pixelsPerPage.
    return Bitmap.createBitmap((page.width * scale).toInt().coerceAtMost(2048), (page.height * scale).toInt().coerceAtMost(3072), Bitmap.Config.ARGB_8888)
}
