/*
 * Builds one vertically scrolling column from its parameters, two view-model flows and one local
 * text state: a connection line, the version row with its update buttons, upload progress and
 * notices, a comment field with a send button, and a row of two guide buttons. The update and
 * guide buttons take their click handlers from ViewModelActions and OpenGuideAction, remembered
 * per view model or context and cast to () -> Unit. Besides drawing, it writes the first local IP
 * back into the caller's lanIp state.
 */
package app.invite

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.chat.ui.LocalizedText
import app.chat2.SettingsViewModel
import app.chat2.TransportInfo
import app.contacts.ui.InviteContentLambda
import app.settings.ActionButtonLabels
import app.settings.OpenGuideAction
import app.settings.ViewModelActions
import app.settings.asComposable
import app.transport.ConnectionState
import app.update.AppUpdateInfo

/**
 * The about-app screen: the connection, the app version with the update check
 * and download, the comment to the developers, and the guide. A long press on the connection line
 * opens the debug screen.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
@Suppress("UNCHECKED_CAST")
fun SettingsScreenContent(
    onTransportLongPress: () -> Unit,
    context: Context,
    viewModel: SettingsViewModel,
    lanIp: MutableState<String>,
    uploadNotice: String?,
    pendingUploadAction: AppUpdateInfo?,
    connectionState: ConnectionState,
    diagUploadPercent: Float,
    uploadError: String,
    connectionName: String,
    connectionInfo: TransportInfo,
    diagUploadBusy: Boolean,
) {
    // True once an update APK is downloaded and checked, which shows the Install button.
    val downloaded by viewModel.advancedModeFlow.collectAsState()
    // Collected as state so each new value from the view model recomposes the screen; a non-null
    // value appears under the send button.
    val feedbackNotice by viewModel.pendingDialogFlow.collectAsState()
    // The comment text lives only in this composition's remember, so it starts empty whenever the
    // screen enters composition, and nothing here clears it after sending.
    val comment = remember { mutableStateOf("") }
    // Runs on every recomposition and takes the first of connectionInfo.localIps, or an empty
    // string when the list is empty, which hides the LAN IP line below.
    lanIp.value = connectionInfo.localIps.firstOrNull().orEmpty()
    Column(Modifier.verticalScroll(rememberScrollState())) {
        // Shows the state's detail when it is non-null, else the channel's name, then the
        // connection name. The click does nothing; only the long press calls onTransportLongPress.
        Text(
            (connectionState.detail ?: connectionState.channel.name) + " · " + connectionName,
            modifier = Modifier.fillMaxWidth().combinedClickable(onClick = {}, onLongClick = onTransportLongPress).padding(vertical = 8.dp),
            style = MaterialTheme.typography.titleMedium
        )
        if (lanIp.value.isNotEmpty()) {
            Text(LocalizedText.pick("LAN IP: ", "LAN IP: ") + lanIp.value, style = MaterialTheme.typography.bodySmall)
        }
        HorizontalDivider()
        Text(LocalizedText.pick("Version ", "Različica ") + viewModel.appVersion, style = MaterialTheme.typography.bodyMedium)
        Row {
            // remember keyed on viewModel builds the action once per view model, and the unchecked
            // cast is what the suppression covers. The button is disabled while diagUploadBusy is
            // true.
            TextButton(onClick = remember(viewModel) { ViewModelActions(viewModel, 0) as () -> Unit }, enabled = !diagUploadBusy) {
                Text(LocalizedText.pick("Check for updates", "Preveri posodobitve"))
            }
            // Download needs a pending update and downloaded false, while Install needs downloaded
            // true, so the two buttons never show together.
            if (pendingUploadAction != null && !downloaded) {
                TextButton(onClick = remember(viewModel) { ViewModelActions(viewModel, 1) as () -> Unit }, enabled = !diagUploadBusy) {
                    Text(LocalizedText.pick("Download", "Prenesi"))
                }
            }
            if (downloaded) {
                // Install calls the repository directly and stays enabled while busy; its label
                // comes from InviteContentLambda case 2.
                TextButton(onClick = { viewModel.appUpdateRepository.install() }, content = InviteContentLambda(viewModel, 2).asComposable())
            }
        }
        // Needs both busy and a percent above 0f, so a busy upload at 0f shows no bar. The value
        // goes straight to progress, which Material3 reads as a fraction from 0 to 1.
        if (diagUploadBusy && diagUploadPercent > 0f) {
            LinearProgressIndicator(progress = { diagUploadPercent }, modifier = Modifier.fillMaxWidth())
        }
        // uploadNotice shows whenever it is non-null, even when empty, while uploadError below
        // needs non-empty text and uses the error colour.
        if (uploadNotice != null) Text(uploadNotice, style = MaterialTheme.typography.bodySmall)
        if (uploadError.isNotEmpty()) Text(uploadError, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        HorizontalDivider()
        OutlinedTextField(
            value = comment.value,
            onValueChange = { comment.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(LocalizedText.pick("Comment", "Komentar")) }
        )
        // Stays disabled for blank text such as "   ". The text is sent untrimmed.
        Button(onClick = { viewModel.sendFeedback(comment.value) }, enabled = comment.value.isNotBlank()) {
            Text(LocalizedText.pick("Send comment", "Pošlji komentar"))
        }
        if (feedbackNotice != null) Text(feedbackNotice.orEmpty(), style = MaterialTheme.typography.bodySmall)
        HorizontalDivider()
        Row {
            // Both guide buttons remember their action keyed on context; indexes 0 and 1 pick the
            // action, and the labels come from ActionButtonLabels.
            TextButton(
                onClick = remember(context) { OpenGuideAction(context, 0) as () -> Unit },
                content = ActionButtonLabels.userGuideButton.asComposable()
            )
            TextButton(
                onClick = remember(context) { OpenGuideAction(context, 1) as () -> Unit },
                content = ActionButtonLabels.batterySettingsButton.asComposable()
            )
        }
    }
}

