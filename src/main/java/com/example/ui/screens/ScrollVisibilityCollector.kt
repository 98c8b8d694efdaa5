/*
 * Collects scroll positions and toggles sub-navigation visibility. It is shown near the top,
 * hidden on forward jumps and shown on backward jumps, with lastScroll holding the previous
 * position.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

 class ScrollVisibilityCollector(
	val lastScroll: Ref.IntRef,
	val isSubNavVisible: MutableState<Boolean>,
) : FlowCollector<Int> {

	override suspend fun emit(value: Int) {
		val index = value
		val scrollDelta = index - lastScroll.element
			 // Positions up to 15 always show it. Elsewhere a change of 8 or less keeps the
			 // current state. For example, 40 after 30 (delta 10) hides it, while 35 after 40
			 // (delta -5) changes nothing.
			 if (index <= 15) {
				isSubNavVisible.value = true
			} else if (scrollDelta > 8) {
				isSubNavVisible.value = false
			} else if (scrollDelta < -8) {
				isSubNavVisible.value = true
			}
			lastScroll.element = index
	}
}
