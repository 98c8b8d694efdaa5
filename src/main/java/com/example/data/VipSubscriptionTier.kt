/*
 * Holds one VIP subscription plan as plain data, with every display text kept in paired En and Bn
 * fields.
 */
package com.example.data

/**
 * Every property has a default, so a tier can be built with no arguments: it then lasts 30 days,
 * is priced in BDT and is active, and its prices stay unparsed strings.
 */
data class VipSubscriptionTier(
    val id: String = "",
    val nameEn: String = "",
    val nameBn: String = "",
    val salePrice: String = "",
    val originalPrice: String = "",
    val periodEn: String = "",
    val periodBn: String = "",
    val badgeEn: String? = null,
    val badgeBn: String? = null,
    val subtitleEn: String = "",
    val subtitleBn: String = "",
    val features: List<String> = emptyList(),
    val durationDays: Int = 30,
    val currency: String = "BDT",
    val active: Boolean = true
)
