/*
 * Adds icon buttons to a top-bar row. Two TopBarAction buttons appear only when showActions is
 * false, and one TopBarMenuAction button always appears. Each click handler is built inside
 * remember, so it is rebuilt only when one of its listed keys changes.
 */
package app.chat.ui2

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.call.CallController
import app.chat2.ChatViewModel

@Composable
fun RowScope.ScreenTopBar(
    showActions: Boolean,
    context: Context,
    uiState: MutableState<Any?>,
    title: String,
    session: CallController,
    launcher: d.h_2,
    connectionState: MutableState<Any?>,
    activity: androidx.fragment.app.s_2,
    viewModel: ChatViewModel,
    pickedFile: MutableState<Any?>,
    fileBytes: MutableState<ByteArray?>,
    fileName: MutableState<String?>,
) {
    if (!showActions) {
        IconButton(
            onClick = remember(context, uiState, title, session, launcher) {
                // Both leading buttons take the same arguments and differ only in the final 0 or 1
                // passed to TopBarAction. pickedFile is passed but is not one of the remember
                // keys.
                TopBarAction(title, session, launcher, pickedFile, context, uiState, 0)
            },
            content = ChatScreenContent.primaryActionIcon,
        )
        IconButton(
            onClick = remember(context, uiState, title, session, launcher) {
                TopBarAction(title, session, launcher, pickedFile, context, uiState, 1)
            },
            content = ChatScreenContent.secondaryActionIcon,
        )
    }
    IconButton(
        onClick = remember(connectionState, activity, viewModel) {
            // This handler is keyed only on connectionState, activity and viewModel; fileBytes and
            // fileName are passed through but are not keys.
            TopBarMenuAction(activity, viewModel, fileBytes, connectionState, fileName)
        },
        content = ChatScreenContent.trailingActionIcon,
    )
}
