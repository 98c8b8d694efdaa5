/*
 * Sorts conversation sessions newest first, comparing updatedAt in reverse order.
 */
package com.example.data

class SwapnoAiEngineSaveSessionsComparator : Comparator<AiConversationSession> {
    override fun compare(a: AiConversationSession, b: AiConversationSession): Int = compareValues(b.updatedAt, a.updatedAt)
}
