package com.example.data

/**
 * Material deletion succeeded — forward result to the UI layer.
 */
class StudyMaterialDeleteSucceeded(
    private val onComplete: (Boolean) -> Unit,
) {
    /**
     * Always reports true, so one callback can serve both deletion outcomes.
     */
    suspend operator fun invoke() {
        onComplete(true)
    }
}
