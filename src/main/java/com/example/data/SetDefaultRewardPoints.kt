package com.example.data

/**
 * Overwrites any current total rather than adding to it.
 */
fun StreamingViewModel.setDefaultRewardPoints() {
    // Fixed points value
    _userRewardPoints.value = 450
}
