package com.example.data

import android.content.Context
import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

class StreamingViewModel : ViewModel() {

    fun uploadSupportImage(
        context: Context,
        uri: Uri,
        onError: (String) -> Unit,
        onSuccess: (String) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val contentResolver = context.contentResolver
                val inputStream = contentResolver.openInputStream(uri)
                // A null stream gives null bytes and is reported as an empty image.
                val bytes = inputStream?.use { it.readBytes() }
                if (bytes == null || bytes.isEmpty()) {
                    withContext(Dispatchers.Main) { onError("Selected image is empty") }
                    return@launch
                }
                // The cap is 15 * 1024 * 1024 = 15,728,640 bytes of raw file. It is checked after
                // the whole file is read into memory, and Base64 grows it by about 4/3, to roughly
                // 21 MB.
                if (bytes.size > 15 * 1024 * 1024) {
                    withContext(Dispatchers.Main) { onError("Image size exceeds 15MB limit") }
                    return@launch
                }
                // Falls back to image/jpeg when the resolver reports no type.
                val mimeType = contentResolver.getType(uri) ?: "image/jpeg"
                // NO_WRAP keeps the Base64 on one line, so the data URL has no line breaks.
                val base64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
                val base64Data = "data:${mimeType};base64,$base64"

                val payload = JSONObject()
                payload.put("image_base64", base64Data)

                val gatewayUrl = getGatewayBaseUrl()
                val jsonMediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
                val requestBody = RequestBody.create(jsonMediaType, payload.toString())
                val request = Request.Builder()
                    .url("$gatewayUrl/api/support/upload")
                    .post(requestBody)
                    .build()

                val response = getGatewayHttpClient().newCall(request).execute()
                val bodyText = response.body?.string().orEmpty()
                // A 2xx reply with a blank body counts as failure, so it gets an HTTP-code message
                // rather than a JSON parse error.
                if (!response.isSuccessful || bodyText.isBlank()) {
                    withContext(Dispatchers.Main) { onError("Upload failed with HTTP ${response.code}") }
                    return@launch
                }
                val json = JSONObject(bodyText)
                // Prefer the absolute URL; otherwise resolve the relative one against the gateway
                val fullUrl = json.optString("full_url", "").ifBlank {
                    "$gatewayUrl${json.optString("url", "")}"
                }
                withContext(Dispatchers.Main) {
                    onSuccess(fullUrl)
                }
            } catch (e: Exception) {
                Log.e("StreamingViewModel", "Failed to upload image", e)
                withContext(Dispatchers.Main) {
                    onError(e.message ?: "Network error uploading image")
                }
            }
        }
    }
}
