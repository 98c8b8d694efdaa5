/*
 * Orders AI conversation sessions newest first, by descending updatedAt value.
 */
package com.example.data

class SwapnoAiEngineLoadSessionsComparator : Comparator<AiConversationSession> {
    override fun compare(a: AiConversationSession, b: AiConversationSession): Int = compareValues(b.updatedAt, a.updatedAt)
}
