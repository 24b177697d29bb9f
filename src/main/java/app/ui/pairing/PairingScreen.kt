/*
 * Lets the user pair with a contact by pasting or scanning a JSON pairing payload, then hands the
 * new contact id to onPaired once the view model reports success. PairingScreen collects the text
 * from a text field, the clipboard or the camera preview and passes it to submitPairingJson. That
 * function either launches pairContact in the view model's scope or writes a message into the
 * screen's formError state. The view model's outcome flow closes the loop: its error message
 * appears under the field, and its contact id triggers navigation.
 */
package app.ui.pairing

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import app.chat2.ErrorResult
import app.chat2.PairingViewModel2
import app.chat2.SuccessResult
import app.chat2.pairContact
import kotlinx.coroutines.launch
import app.pairing.PairingPayload
import org.json.JSONObject

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PairingScreen(
    onBack: () -> Unit,
    onPaired: (app.model.PeerId) -> Unit,
    vm: PairingViewModel2 = hiltViewModel()
) {
    // The outcome of pairContact: an ErrorResult's message is shown, a SuccessResult's contact id
    // is handed to onPaired.
    val outcome by vm.error.collectAsState()
    // Both values come from safe casts of the same outcome, so any other outcome type, or null,
    // leaves both null.
    val error = (outcome as? ErrorResult)?.message
    val result: app.model.PeerId? = (outcome as? SuccessResult)?.contactId
    val clipboard = LocalClipboardManager.current
    val ctx = LocalContext.current

    var showScanner by remember { mutableStateOf(false) }
    var pasted by remember { mutableStateOf("") }
    // Kept as a MutableState object rather than a delegated var so submitPairingJson can write
    // parse failures into it directly.
    val formError = remember { mutableStateOf<String?>(null) }
    // Checked once, on first composition; after that only the permission launcher's callback
    // changes it.
    var hasCameraPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(
                ctx,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        )
    }

    // Camera permission handling
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        hasCameraPermission = granted
        // A granted request opens the scanner at once; a denial leaves the paste form on screen.
        if (granted) showScanner = true
    }

    // Navigate on once paired
    LaunchedEffect(result) {
        // Keyed on result, so onPaired fires once per distinct contact id rather than on every
        // recomposition; a null result does nothing.
        result?.let { onPaired(it) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Pair contact") },
                navigationIcon = {
                    // Leaves the scanner first, then the screen
                    IconButton(onClick = { if (showScanner) showScanner = false else onBack() }) {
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
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            if (showScanner && hasCameraPermission) {
                // The scanner closes before the scanned text is submitted, so a parse failure
                // brings the form back with its error showing.
                CameraPreviewComposable(onQrCodeScanned = { qr ->
                    showScanner = false
                    submitPairingJson(vm, formError, qr)
                })
            } else {
                // Each edit clears the parse error, so a stale message does not outlive the text
                // it was about.
                OutlinedTextField(
                    value = pasted,
                    onValueChange = { pasted = it; formError.value = null },
                    label = { Text("Paste pairing JSON here") },
                    supportingText = { Text("Paste the full QR payload + <ENTER>") },
                    isError = formError.value != null,
                    singleLine = false,
                    modifier = Modifier.fillMaxWidth()
                )

                // A null clipboard leaves the field unchanged; unlike typing, this path does not
                // clear formError.
                TextButton(onClick = { clipboard.getText()?.text?.let { pasted = it } }) {
                    Text("Paste from clipboard")
                }

                (formError.value ?: error)?.let {
                    Text(it, color = MaterialTheme.colorScheme.error)
                }

                Button(
                    onClick = {
                        formError.value = null
                        if (pasted.isNotBlank()) {
                            // Blank input is ignored without a message; the button is disabled
                            // once a result exists, which blocks a second submission after
                            // success.
                            submitPairingJson(vm, formError, pasted)
                        }
                    },
                    enabled = result == null,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Pair (dev)")
                }

                Button(
                    onClick = {
                        if (hasCameraPermission) showScanner = true
                        else permissionLauncher.launch(Manifest.permission.CAMERA)
                    },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Enable camera for QR scan")
                }
            }
        }
    }
}

/* -----------------------------------------------------------------
   Helpers – parses a pasted or scanned pairing payload and starts pairing
   ----------------------------------------------------------------- */

fun submitPairingJson(vm: PairingViewModel2, error: MutableState<String?>, json: String) {
    // Reads keys v, id, n, pk and fp; v defaults to 1 and n to "", while a missing id, pk or fp
    // makes getString throw. For example, {"id":"u1","pk":"k","fp":"f"} yields v=1 with an empty
    // displayName.
    val payload = try {
        val j = JSONObject(json.trim())
        PairingPayload(
            v = j.optInt("v", 1),
            userId = j.getString("id"),
            displayName = j.optString("n", ""),
            publicKey = j.getString("pk"),
            fingerprint = j.getString("fp")
        )
    } catch (e: Exception) {
        // Malformed JSON and missing required keys both end up here as a null payload.
        null
    }

    if (payload != null) {
        error.value = null
        // Runs in the view model's scope, so the call is tied to the view model's lifetime rather
        // than to the composable's.
        vm.viewModelScope.launch {
            // The argument order differs from the payload's field order, a blank name becomes
            // "Contact", and v is parsed but not passed.
            vm.pairContact(
                payload.publicKey,
                payload.userId,
                payload.displayName.ifBlank { "Contact" },
                payload.fingerprint
            )
        }
    } else {
        // The screen shows this through formError in place of the view model's error.
        error.value = "Invalid pairing data – paste the full QR text"
    }
}
