/*
 * Lists five tab identifiers: home, live TV, discover, catch-up and profile settings.
 */
package com.example.data

enum class MainTab {
    HOME, LIVE_TV, DISCOVER, CATCH_UP, PROFILE_SETTINGS
}
