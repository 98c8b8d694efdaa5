/*
 * Draws one lettered answer option of a quiz question as a row in a lazy list and turns a tap into
 * the shared selected index. The class is a composable function object taking the item scope and
 * the index, so a lazy list can call it for each item. It reads the selected index and the
 * submitted flag from MutableState objects shared by every option, so writing either one
 * recomposes all rows. Before submission a tap selects a row and tints it; after submission clicks
 * are disabled, the correct option turns green with a check and a wrong chosen option turns red
 * with a cross.
 */
package com.example.ui.screens

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.QuizQuestion

class AnswerOptionItemContent(
    private val items: List<String>,
    private val currentQ: QuizQuestion,
    private val themeBorder: Color,
    private val themeCardBg: Color,
    private val classroomSelectedAnswerIndex: MutableState<Int?>,
    private val classroomAnswerSubmitted: MutableState<Boolean>,
    private val themeTextPrimary: Color,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index is used directly on items, so an index past the end of items throws
        // IndexOutOfBoundsException.
        val option = this.items[index]
        // A null selection matches no index, so every row starts unselected.
        val isSelected = index == this.classroomSelectedAnswerIndex.value
        var isCorrect = index == this.currentQ.correctOptionIndex
        val isSubmitted = this.classroomAnswerSubmitted.value
        // The letter is 'A' shifted by the index: index 0 gives "A" and index 2 gives "C".
        val label = '\u0041'.plus(index).toString()

        // Branch order decides the color: after submission the correct row is green even if it was
        // not chosen, and a chosen wrong row is red. Before submission only the chosen row differs
        // from the theme border. Example: with option 1 chosen, option 3 correct and the answer
        // submitted, row 3 is green, row 1 is red and the rest keep the theme border.
        val borderColor by animateColorAsState(
            targetValue =
                if (isSubmitted && isCorrect) {
                    Color(0xFF10B981L)
                } else if (isSubmitted && isSelected && !isCorrect) {
                    Color(0xFFEF4444L)
                } else if (isSelected) {
                    Color(0xFF78C21BL)
                } else {
                    this.themeBorder
                },
            animationSpec =
                tween(
                    durationMillis = 300,
                ),
        )

        // Same branch order as the border, using the same hues at 15 or 12 percent alpha; both
        // colors animate over 300 ms when the state changes.
        val backgroundColor by animateColorAsState(
            targetValue =
                if (isSubmitted && isCorrect) {
                    Color(0xFF10B981L).copy(alpha = 0.15f)
                } else if (isSubmitted && isSelected && !isCorrect) {
                    Color(0xFFEF4444L).copy(alpha = 0.15f)
                } else if (isSelected) {
                    Color(0xFF78C21BL).copy(alpha = 0.12f)
                } else {
                    this.themeCardBg
                },
            animationSpec =
                tween(
                    durationMillis = 300,
                ),
        )

        val modifier1 =
            Modifier
                .then(scope.run { Modifier.fillMaxWidth() })
        val shape1 = RoundedCornerShape(12.dp)
        // Clipping comes before the background so the fill follows the 12 dp rounded corners, and
        // the border is drawn on the same shape.
        val modifier2 = modifier1.clip(shape1)
        val backgroundColor1 = backgroundColor
        val modifier3 = modifier2.background(backgroundColor1)
        val modifier4 =
            modifier3.border(
                border = BorderStroke(1.5.dp, borderColor),
                shape = RoundedCornerShape(12.dp),
            )
        // Keyed on the state object and the index, so each row keeps one click lambda across
        // recompositions and gets a new one only if either key changes.
        val selectAction =
            remember(this.classroomSelectedAnswerIndex, index) {
                { this.classroomSelectedAnswerIndex.value = index }
            }
        // Padding is applied after clickable, so the whole card, padding included, responds to
        // taps. Disabling the click once submitted freezes the chosen answer.
        val modifier5 =
            modifier4
                .then(Modifier.clickable(enabled = !isSubmitted, onClick = selectAction))
                .then(Modifier.padding(12.dp))

        val verticalAlignment1 =
            Arrangement.SpaceBetween
        val verticalAlignment =
            Alignment.CenterVertically
        Row(
            modifier = modifier5,
            horizontalArrangement = verticalAlignment1,
            verticalAlignment = verticalAlignment,
        ) {
            // The weight lets the letter and text take the leftover width, leaving room for the
            // trailing icon.
            val weight = Modifier.weight(1f)
            val horizontalArrangement =
                Arrangement.spacedBy(10.dp)
            val verticalAlignment2 =
                Alignment.CenterVertically
            Row(
                modifier = weight,
                horizontalArrangement = horizontalArrangement,
                verticalAlignment = verticalAlignment2,
            ) {
                val size = Modifier.size(28.dp)
                val shape = CircleShape
                val modifier6 =
                    size
                        .then(
                            Modifier.background(
                                if (!isSelected && (!isSubmitted || !isCorrect)) {
                                    Color.White.copy(
                                        alpha = 0.08f,
                                    )
                                } else {
                                    borderColor.copy(alpha = 0.25f)
                                },
                                shape,
                            ),
                        )
                val contentAlignment = Alignment.Center
                Box(
                    modifier = modifier6,
                    contentAlignment = contentAlignment,
                ) {
                    Text(
                        text = label,
                        color =
                            if (!isSelected && (!isSubmitted || !isCorrect)) {
                                themeTextPrimary
                            } else {
                                borderColor
                            },
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Text(
                    text = option,
                    color = themeTextPrimary,
                    fontSize = 12.sp,
                    lineHeight = 16.sp,
                )
            }

            // Icons appear only after submission: the correct row gets a check whether or not it
            // was chosen, a chosen wrong row gets a cross, and every other row has none.
            if (isSubmitted) {
                if (isCorrect) {
                    Icon(
                        imageVector = Icons.Filled.CheckCircle,
                        contentDescription = null,
                        modifier =
                            Modifier
                                .size(20.dp),
                        tint = Color(0xFF10B981L),
                    )
                } else if (isSelected) {
                    Icon(
                        imageVector = Icons.Filled.Cancel,
                        contentDescription = null,
                        modifier =
                            Modifier
                                .size(20.dp),
                        tint = Color(0xFFEF4444L),
                    )
                }
            }
        }
    }
}
