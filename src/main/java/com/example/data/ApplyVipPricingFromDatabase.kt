package com.example.data

internal fun StreamingViewModel.applyVipPricingFromDatabase(
    sp: String?,
    op: String?,
    bd: String?,
    dt: String?
) {
    // Any null throws NullPointerException, and fields assigned before it stay updated.
    _vipSalePrice.value = sp!!
    _vipOriginalPrice.value = op!!
    _vipBillingDetail.value = bd!!
    _vipDiscountTag.value = dt!!
}
