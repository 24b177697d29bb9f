@file:JvmName("MainScreenKt")
@file:JvmMultifileClass

package app.chat.ui

import androidx.compose.runtime.MutableState

// The setters of the screen's delegated Boolean states, which the decompiled Java lambdas call
// through the screen's file class.

fun setStateValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
