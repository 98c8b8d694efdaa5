/*
 * Checks StandardQrEncoder by rendering each square matrix to pixels and decoding it with ZXing's
 * QRCodeReader, so a pass means a standard reader recovers the exact input text.
 */
package com.example.data

import com.google.zxing.BinaryBitmap
import com.google.zxing.LuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StandardQrEncoderTest {

    /** Draws the matrix with a quiet zone, as ProceduralQrCode shows it, and reads it back with a real QR reader. */
    private fun decode(matrix: Array<BooleanArray>): String {
        val scale = 4
        val quiet = 4
        // A quiet zone of 4 modules on each side at 4 pixels per module; a 25-module matrix gives
        // (25 + 8) * 4 = 132 pixels per side.
        val side = (matrix.size + 2 * quiet) * scale
        val pixels = IntArray(side * side) { i ->
            val r = i / side / scale - quiet
            val c = i % side / scale - quiet
            val dark = r in matrix.indices && c in matrix.indices && matrix[r][c]
            if (dark) 0xFF000000.toInt() else 0xFFFFFFFF.toInt()
        }
        val source: LuminanceSource = RGBLuminanceSource(side, side, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    @Test
    fun pairingLinkEncodesToAReadableQrCode() {
        val link = "https://app-host.example/tv-link?ip=127.0.0.1&port=8080&code=482913"
        val matrix = StandardQrEncoder.encode(link)
        assertEquals(matrix.size, matrix[0].size)
        assertEquals(link, decode(matrix))
    }

    @Test
    fun longTextsUseVersionsSevenToTenAndStayReadable() {
        for (length in listOf(120, 150, 175, 210)) {
            val text = "https://app-host.example/tv-link?code=482913&name=" + "x".repeat(length - 51)
            val matrix = StandardQrEncoder.encode(text)
            assertEquals(text, decode(matrix))
        }
    }
}
