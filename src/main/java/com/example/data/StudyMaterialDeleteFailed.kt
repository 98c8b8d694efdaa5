package com.example.data

/**
 * Material deletion failed — surface the error state to the UI layer.
 */
class StudyMaterialDeleteFailed(
    private val onComplete: (Boolean) -> Unit,
) {
    /**
     * Always reports false; the callback alone decides which error the UI shows.
     */
    suspend operator fun invoke() {
        onComplete(false)
    }
}
