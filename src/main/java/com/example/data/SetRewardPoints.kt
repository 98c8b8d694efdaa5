/*
 * Overwrites the user's reward points state with the given total rather than adding to it.
 */
package com.example.data

fun StreamingViewModel.setRewardPoints(totalPoints: Int) {
    _userRewardPoints.value = totalPoints
}
