package com.example.data

import kotlinx.serialization.Serializable

/**
 * Represents the grand prize reward item; defaults describe the hoodie prize.
 */
@Serializable
data class GrandPrizeConfig(
    val id: String = "swapnoflix_hoodie",
    val name: String = "SwapnoFlix Official Premium Hoodie",
    val points: Int = 5000,
    val imageUrl: String = "https://cdn.example/assets/rewards/hoodie.png",
    val description: String = "Exclusive Limited-Edition SwapnoFlix Premium Hoodie with high-density embroidered neon logo and ultra-soft fleece cotton.",
    val stock: String = "In Stock (Sizes: S, M, L, XL, XXL)"
)
