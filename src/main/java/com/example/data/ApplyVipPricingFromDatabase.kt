/*
 * Sets the view model's four VIP pricing values from nullable inputs, so unlike the cached path,
 * state never receives null.
 */
package com.example.data

internal fun StreamingViewModel.applyVipPricingFromDatabase(
    sp: String?,
    op: String?,
    bd: String?,
    dt: String?
) {
    // A null column becomes blank.
    _vipSalePrice.value = sp.orEmpty()
    _vipOriginalPrice.value = op.orEmpty()
    _vipBillingDetail.value = bd.orEmpty()
    _vipDiscountTag.value = dt.orEmpty()
}
