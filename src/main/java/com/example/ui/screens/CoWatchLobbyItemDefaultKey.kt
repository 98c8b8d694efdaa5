/*
 * Key function that returns null for every course, giving none.
 */
package com.example.ui.screens

import com.example.data.EduCourse

object CoWatchLobbyItemDefaultKey : (EduCourse) -> Any? {
    override fun invoke(item: EduCourse): Any? = null
}
