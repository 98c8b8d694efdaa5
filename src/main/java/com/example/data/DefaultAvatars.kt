package com.example.data

/** Avatars given to new profiles in turn. */
val DefaultAvatars = listOf(
    "avatar://red",
    "avatar://blue",
    "avatar://green",
    "avatar://yellow"
)
