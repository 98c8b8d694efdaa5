package com.example.data

/**
 * Core connection states.
 */
enum class FirebaseStatus {
    /**
     * Only these three states exist, so a when over them is exhaustive.
     */
    UNCONFIGURED,
    INITIALIZED,
    ERROR
}
