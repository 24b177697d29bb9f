/*
 * Edits the user's display name, username and avatar against the profile held by ProfileViewModel.
 * The profile flow seeds two local text fields and reseeds them whenever its id, name or username
 * changes. A dirty flag compares the fields with the stored values: it enables Save and decides
 * whether leaving opens the unsaved-changes dialog. The busy flow blocks both saving and leaving
 * while the view model works. Avatar picks go straight to updateAvatar, and a counter forces the
 * image file to be decoded again.
 */
package app.ui.pairing

import android.graphics.BitmapFactory
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.chat2.ProfileViewModel
import java.io.File

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(
    onBack: () -> Unit,
    vm: ProfileViewModel = hiltViewModel()
) {
    // Four separate flows: the stored profile, a status line, a message that needs action, and a
    // busy flag.
    val user    by vm.profileState.collectAsState()
    val status  by vm.status.collectAsState()
    val action  by vm.action.collectAsState()
    val busy    by vm.busy.collectAsState()

    // Local UI states (everything editable now)
    var displayName by remember { mutableStateOf(user.displayName) }
    var userId      by remember { mutableStateOf(user.username.ifBlank { user.email }) }
    var showDiscardDialog by remember { mutableStateOf(false) }
    // Bumped after each pick and used as a remember key, so the bitmap is decoded again even when
    // avatarPath stays the same.
    var avatarVersion by remember { mutableStateOf(0) }

    // Load from VM when data changes
    LaunchedEffect(user.userId, user.displayName, user.username) {
        // Any change to these keys overwrites the local fields, including unsaved edits; a change
        // to the email alone does not trigger it.
        displayName = user.displayName
        userId      = user.username.ifBlank { user.email }
    }

    // The display name comparison is trimmed but case-sensitive, while the username comparison is
    // trimmed and case-insensitive. So "Alice" against a stored "alice" is not dirty as a
    // username, but "Bob" against "bob" is dirty as a name.
    val dirty = displayName.trim() != user.displayName.trim() ||
        userId.trim().lowercase() != user.username.ifBlank { user.email }.trim().lowercase()

    BackHandler {
        // System back does nothing while busy; otherwise unsaved edits open the dialog instead of
        // leaving.
        if (!busy) {
            if (dirty) showDiscardDialog = true else onBack()
        }
    }

    val avatarPicker = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri != null) {
            // A null uri means the picker was cancelled, and nothing changes.
            vm.updateAvatar(uri)
            avatarVersion++
        }
    }

    val context = LocalContext.current

    // Reloaded whenever the stored path or the picked image changes
    val avatar = remember(user.avatarPath, avatarVersion) {
        val path = user.avatarPath
        if (path != null && File(path).exists()) {
            // A missing file, a failed decode or a null bitmap all yield null, which shows the
            // placeholder icon.
            runCatching { BitmapFactory.decodeFile(path)?.asImageBitmap() }.getOrNull()
        } else {
            null
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Profile") },
                navigationIcon = {
                    IconButton(onClick = {
                        if (!busy) {
                            // Same rule as the system back handler, so both exits behave alike.
                            if (dirty) showDiscardDialog = true else onBack()
                        }
                    }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .padding(16.dp)
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // -----------------------------------------------------------------
            // 1. BIG Avatar – tap to change photo
            // -----------------------------------------------------------------
            Box(
                modifier = Modifier
                    .size(160.dp)
                    .clip(CircleShape)
                    .clickable { avatarPicker.launch("image/*") },
                contentAlignment = Alignment.Center
            ) {
                if (avatar != null) {
                    Image(
                        bitmap = avatar,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize()
                    )
                } else {
                    Icon(
                        Icons.Filled.Person,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }

            // -----------------------------------------------------------------
            // 2. Display Name – editable
            // -----------------------------------------------------------------
            OutlinedTextField(
                value         = displayName,
                onValueChange = { displayName = it },
                label         = { Text("Display name") },
                modifier      = Modifier.fillMaxWidth(0.9f),
                textStyle     = MaterialTheme.typography.headlineSmall
            )

            // -----------------------------------------------------------------
            // 3. Username
            // -----------------------------------------------------------------
            OutlinedTextField(
                value         = userId,
                onValueChange = { userId = it },
                label         = { Text("Username") },
                modifier      = Modifier.fillMaxWidth(0.9f)
            )

            // -----------------------------------------------------------------
            // 4. Status banner
            // -----------------------------------------------------------------
            if (!status.isNullOrEmpty()) {
                Text(
                    text  = status.orEmpty(),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // A message that needs the user to act (e.g. a taken username).
            if (action != null) {
                // Any non-null action is rendered through toString in the error colour.
                Text(
                    text  = action.toString(),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            if (busy) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    strokeWidth = 2.dp
                )
            }

            // -----------------------------------------------------------------
            // 5. Save button
            // -----------------------------------------------------------------
            Button(
                onClick  = { vm.updateProfile(displayName, userId) },
                enabled  = dirty && !busy,
                modifier = Modifier.fillMaxWidth(0.9f)
            ) {
                // Enabled only with unsaved changes and no work in progress; the raw, untrimmed
                // field values are sent.
                Text("Save")
            }
        }
    }

    // Save keeps the user on this screen while the update runs, Discard leaves without saving, and
    // dismissing returns to editing. This Save does not check busy.
    if (showDiscardDialog) {
        AlertDialog(
            onDismissRequest = { showDiscardDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showDiscardDialog = false
                    vm.updateProfile(displayName, userId)
                }) {
                    Text("Save")
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    showDiscardDialog = false
                    onBack()
                }) {
                    Text("Discard")
                }
            },
            title = { Text("Unsaved changes") },
            text = { Text("Save your changes before leaving?") }
        )
    }
}
