/*
 * Effect disposal result that releases the camera executor and barcode scanner.
 */
package com.example.ui.components

import androidx.compose.runtime.DisposableEffectResult
import com.google.mlkit.vision.barcode.BarcodeScanner
import java.util.concurrent.ExecutorService

class ScannerDisposable(
    private val cameraExecutor: ExecutorService,
    private val barcodeScanner: BarcodeScanner
) : DisposableEffectResult {
    override fun dispose() {
        // shutdown lets queued tasks finish while refusing new ones.
        cameraExecutor.shutdown()
        barcodeScanner.close()
    }
}
