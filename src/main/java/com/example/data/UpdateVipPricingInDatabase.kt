/*
 * Pushes four VIP pricing strings to two places in turn: an upsert into the system_settings table,
 * then a JSON POST to the gateway. Each push has its own try block, so a database failure still
 * lets the gateway call run, and errors in either are only logged.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.postgrest.postgrest
import org.json.JSONObject

internal suspend fun updateVipPricingInDatabase(
    salePrice: String,
    originalPrice: String,
    billingDetail: String,
    discountTag: String,
    model: StreamingViewModel,
) {
    try {
        supabase.postgrest.from("system_settings").upsert(
            listOf(
                mapOf(
                    "key" to "vip_pricing",
                    "sale_price" to salePrice,
                    "original_price" to originalPrice,
                    "billing_detail" to billingDetail,
                    "discount_tag" to discountTag,
                )
            ),
        ) {
            // The row is keyed by its setting name, so a new price replaces the stored one.
            onConflict = "key"
        }
        Log.d("StreamingViewModel", "Successfully synced VIP pricing to Supabase: $salePrice / $originalPrice")
    } catch (e: Exception) {
        Log.e("StreamingViewModel", "Failed to sync VIP pricing to Supabase: ${e.message}")
    }

    try {
        // Trailing slashes are trimmed from the base, so a base ending in "/" or "//" is passed
        // without them.
        val normalizedBase = model.gatewayBaseUrl.trimEnd('/')
        val payload = JSONObject().apply {
            put("sale_price", salePrice)
            put("original_price", originalPrice)
            put("billing_detail", billingDetail)
            put("discount_tag", discountTag)
        }
        // The gateway gets the same four values as the table row, but without the key field.
        model.postGatewayJson("/api/vip/pricing", payload, normalizedBase)
    } catch (e: Exception) {
        Log.w("StreamingViewModel", "Failed to sync VIP pricing to Gateway: ${e.message}")
    }
}
