/*
 * Acts as a one-argument callback that passes the chosen conversation language to the AI engine,
 * then shows a short toast naming that language.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import com.example.data.SwapnoAiEngine

internal class ConversationLanguageListener(
    private val aiEngine: SwapnoAiEngine,
    private val context: Context,
) : (String) -> Unit {

    override fun invoke(lang: String) {
        aiEngine.setPreferredLanguage(lang)
        Toast.makeText(context, "Conversation language: $lang", Toast.LENGTH_SHORT).show()
    }
}
