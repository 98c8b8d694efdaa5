/*
 * Deletes one download by its video id through the view model, then confirms with a short toast,
 * picking Bengali text when isBn is true.
 */
package com.example.ui.screens

import android.widget.Toast
import com.example.data.PlayTubeDownload
import com.example.data.StreamingViewModel

class DeleteDownloadAction(
    private val viewModel: StreamingViewModel,
    private val dl: PlayTubeDownload,
    private val context: android.content.Context,
    private val isBn: Boolean
) : Function0<Unit> {

    override fun invoke() {
        viewModel.deletePlayTubeDownload(dl.videoId);
        // The toast shows once the delete call returns, whatever that call did.
        Toast.makeText(context, if (isBn) "ডাউনলোড মুছে ফেলা হয়েছে" else "Removed download", Toast.LENGTH_SHORT).show()
    }
}
