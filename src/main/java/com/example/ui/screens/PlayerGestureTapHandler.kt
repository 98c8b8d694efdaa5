package com.example.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

/**
 * Wraps handlePlayerGestureTap as an (Offset) -> Unit. Each tap passes the held player and states
 * on, plus the tap offset, unchanged.
 */
class PlayerGestureTapHandler(val pointerScope: PointerInputScope, val player: ExoPlayer, val boolState1: MutableState<Boolean>, val boolState2: MutableState<Boolean>, val boolState3: MutableState<Boolean>, val longState1: MutableLongState, val boolState4: MutableState<Boolean>, val intState: MutableIntState, val longState2: MutableLongState, val longState3: MutableLongState, val boolState5: MutableState<Boolean>) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        handlePlayerGestureTap(pointerScope, player, boolState1, boolState2, boolState3, longState1, boolState4, intState, longState2, longState3, boolState5, offset)
    }
}
