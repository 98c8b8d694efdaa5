/*
 * Replaces the tenant member state with the given non-null member.
 */
package com.example.data

internal fun StreamingViewModel.publishTenantMember(member: SupabaseTenantMember) {
    _tenantMember.value = member
}
