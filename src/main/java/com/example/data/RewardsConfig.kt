/*
 * Serializable rewards settings holding two social page links and a grand prize configuration,
 * each with a default.
 */
package com.example.data

import kotlinx.serialization.Serializable

@Serializable
data class RewardsConfig(
    val facebookUrl: String = "https://www.facebook.com/samplepage/",
    val youtubeUrl: String = "https://youtube.com/@samplechannel",
    val grandPrize: GrandPrizeConfig = GrandPrizeConfig()
)
