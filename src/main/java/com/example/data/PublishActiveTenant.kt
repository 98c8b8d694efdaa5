/*
 * Sets the active tenant, null included, on the caller's thread, unlike loadTenantDetails.
 */
package com.example.data

internal fun StreamingViewModel.publishActiveTenant(tenant: SupabaseTenant?) {
    _activeTenant.value = tenant
}
