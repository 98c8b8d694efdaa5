/*
 * Orders conversation sessions newest first by comparing updatedAt in reverse.
 */
package com.example.data

class SwapnoAiEngineCreateNewSessionComparator : Comparator<AiConversationSession> {
    override fun compare(a: AiConversationSession, b: AiConversationSession): Int =
        compareValues(b.updatedAt, a.updatedAt)
}
