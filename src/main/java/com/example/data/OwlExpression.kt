package com.example.data

/** The classroom mascot's faces, in the order a lecture row cycles them ("normal" and "cheer" of the player listener). */
enum class OwlExpression { NORMAL, CHEER }
