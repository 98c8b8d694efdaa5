/*
 * Handles a bookmark click by asking the view model to toggle the bookmark for one lecture,
 * identified by its course id and lecture id.
 */
package com.example.ui.screens

import com.example.data.EduCourse
import com.example.data.EduLecture
import com.example.data.StreamingViewModel

class ToggleBookmarkAction(
    private val viewModel: StreamingViewModel,
    private val classroomCourse: EduCourse,
    private val lecture: EduLecture
) : Function0<Unit> {

    override fun invoke() {
        viewModel.toggleLectureBookmark(classroomCourse.id, lecture.id)
    }
}
