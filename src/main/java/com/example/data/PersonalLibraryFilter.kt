/*
 * Lists the personal library sections, each pairing a display title with a short badge label;
 * entries, ordinals and values() follow this declaration order.
 */
package com.example.data

enum class PersonalLibraryFilter(val title: String, val badge: String) {
    MY_COURSES("My Courses", "Enrolled"),
    CONTINUE_LEARNING("Continue Learning", "In Progress"),
    WATCH_LATER("Watch Later", "Saved"),
    SAVED_VIDEOS("Saved Videos", "Videos"),
    BOOKMARKED_LESSONS("Bookmarked Lessons", "Pinned"),
    MY_NOTES("My Notes", "Notes"),
    DOWNLOADED_LESSONS("Downloaded Lessons", "Offline"),
    MY_CERTIFICATES("My Certificates", "Verified"),
    LEARNING_HISTORY("Learning History", "Logs"),
    RECENTLY_VIEWED("Recently Viewed", "Recent")
}
