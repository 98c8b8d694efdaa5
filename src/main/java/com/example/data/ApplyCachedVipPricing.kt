/*
 * Copies four cached VIP pricing strings into the view model's state unchanged.
 */
package com.example.data

internal fun StreamingViewModel.applyCachedVipPricing(
    sp: String,
    op: String,
    bd: String,
    dt: String
) {
    _vipSalePrice.value = sp
    _vipOriginalPrice.value = op
    _vipBillingDetail.value = bd
    _vipDiscountTag.value = dt
}
