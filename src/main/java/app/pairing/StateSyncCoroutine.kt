/*
 * Returns a pointer-input block that runs detectTransformGestures with panZoomLock off and hands
 * each pan, zoom and rotation update to a StateSync built from the two states.
 */
package app.pairing

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

fun StateSyncCoroutine(
    getRepliedMessageEventId: MutableState<Any?>,
    getRepliedMessageBody: MutableState<Any?>,
): suspend PointerInputScope.() -> Unit = {
    detectTransformGestures(
        panZoomLock = false,
        onGesture = StateSync(getRepliedMessageEventId, getRepliedMessageBody),
    )
}
