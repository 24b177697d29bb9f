/*
 * Builds the app's settings pages as Compose screens. Each page reads StateFlows from a
 * SettingsViewModel with collectAsState, keeps short-lived UI state in remember blocks, and hands
 * both to a content composable inside the shared TopBarScreen scaffold. Recomposition follows each
 * flow emission, while the remembered holders survive recomposition but are lost when the page
 * leaves composition. The About page loads its data once on entry, and the battery page re-reads
 * the system exemption on every resume. A plain helper opens system settings, falling back to a
 * second intent and only logging if both fail.
 */
package app.ui.pairing

import app.logging.AppLogger

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.about.AboutState
import app.chat.ui.LocalizedText
import app.chat2.SettingsViewModel
import app.invite.SettingsScreenContent
import app.settings.TurnSettingsScreen
import app.settings.asComposable
import androidx.compose.foundation.layout.ColumnScope
import si.privarex.securechat.R

/**
 * A stateless holder: nothing is stored on the object itself, so every value a page shows comes
 * from a view model flow, a composition local or a remember block created for that page.
 */
object SettingsScreens {
    @Composable
    fun AboutScreen(onBack: () -> Unit) {
        val context = LocalContext.current
        val shareState by AboutState.shareState.collectAsState()
        // Keyed on Unit, so the load runs once each time the page enters composition; shareState
        // emissions recompose the page without starting another load.
        LaunchedEffect(Unit) {
            AboutState.load(context)
        }
        TopBarScreen(title = stringResource(R.string.about_title), onBack) {
            DataChannelContent(context, shareState)
        }
    }

    /**
     * The view model defaults to viewModel(), which is scoped to the nearest ViewModelStoreOwner;
     * a caller can pass one in instead to share or replace it.
     */
    @Composable
    fun DebugScreen(onBack: () -> Unit, vm: SettingsViewModel = viewModel()) {
        val settingsVm: SettingsViewModel = vm
        val diagMode by settingsVm.diagUploadMode.collectAsState()
        TopBarScreen(title = LocalizedText.of("Debug", "Razhroševanje"), onBack) {
            DebugContent(settingsVm, diagMode)
        }
    }

    @Composable
    fun LicenseScreen(onBack: () -> Unit, vm: SettingsViewModel = viewModel()) {
        val settingsVm: SettingsViewModel = vm
        val turnState by settingsVm.turnCredentialsState.collectAsState()
        val validityText by settingsVm.validityTextFlow.collectAsState()
        val trialInfo by settingsVm.trialInfoFlow.collectAsState()
        val profileName by settingsVm.profileNameFlow.collectAsState()
        val licenseMessage by settingsVm.lastLicenseFetchErrorFlow.collectAsState()
        val navigator = LocalNavigator.current
        val showKey = remember { mutableStateOf(false) }
        val licenseManager = settingsVm.turnCredentialRepository
        // The saved username is read from prefs only when the state is first created; the elvis
        // turns a null result into an empty field, and later pref changes do not reach this
        // holder.
        val usernameInput = remember { mutableStateOf(licenseManager.prefs.getString("license_username", "") ?: "") }
        val keyInput = remember { mutableStateOf(licenseManager.getLicenseKey()) }
        // Seeding from the flow's current value makes the first frame correct before the effect
        // below has run.
        val missingState = remember { mutableStateOf(settingsVm.turnCredentialsState.value.active) }
        // Restarts only when turnState.active changes, copying it into missingState; edits made to
        // missingState by the content in between stay until the flow value changes again.
        LaunchedEffect(turnState.active) {
            missingState.value = turnState.active
        }
        TopBarScreen(title = stringResource(R.string.license_title), onBack) {
            // The MutableState holders are passed as objects, not values, so the content can read
            // and set them and those edits persist across recompositions of this page.
            LicenseContent(turnState, licenseMessage, navigator, showKey, usernameInput, validityText, missingState, keyInput, profileName, trialInfo, settingsVm)
        }
    }

    @Composable
    fun BatteryOptimizationScreen(onBack: () -> Unit, vm: SettingsViewModel = viewModel()) {
        val settingsVm: SettingsViewModel = vm
        val context = LocalContext.current
        // The cast assumes the power service is always available from this context.
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // The first reading is taken at composition; without the resume observer below it would go
        // stale after the user changes the setting elsewhere.
        val isIgnoringBattery = remember { mutableStateOf(powerManager.isIgnoringBatteryOptimizations(context.packageName)) }
        val lifecycleOwner = LocalLifecycleOwner.current
        // Re-check the exemption whenever the screen resumes, e.g. after returning from system settings
        DisposableEffect(lifecycleOwner) {
            val refreshEffect = object : DefaultLifecycleObserver {
                override fun onResume(owner: LifecycleOwner) {
                    isIgnoringBattery.value = powerManager.isIgnoringBatteryOptimizations(context.packageName)
                }
            }
            // A lifecycle observer added while the owner is already resumed is caught up to that
            // state, so onResume also fires right after registration.
            lifecycleOwner.lifecycle.addObserver(refreshEffect)
            // Removing the observer on dispose stops updates to a page that has left composition;
            // a new lifecycleOwner disposes this effect and registers a fresh observer.
            onDispose { lifecycleOwner.lifecycle.removeObserver(refreshEffect) }
        }
        val backgroundMode by settingsVm.transportWeb.collectAsState()
        TopBarScreen(title = stringResource(R.string.battery_optimization_title), onBack) {
            BatteryOptimizationContent(context, isIgnoringBattery, settingsVm, backgroundMode)
        }
    }
    @Composable
    fun ConnectionScreen(onBack: () -> Unit, onTransportLongPress: () -> Unit, vm: SettingsViewModel = viewModel()) {
        val settingsVm: SettingsViewModel = vm
        val context = LocalContext.current
        val connectionState by settingsVm.transportManager.statusFlow.collectAsState()
        val connectionName by settingsVm.turnCredentialsError.collectAsState()
        val connectionInfo by settingsVm.transportInfoFlow.collectAsState()
        val diagUploadBusy by settingsVm.diagUploadBusyFlow.collectAsState()
        val diagUploadPercent by settingsVm.uploadProgressFlow.collectAsState()
        val uploadError by settingsVm.lastErrorFlow.collectAsState()
        val uploadNotice by settingsVm.lastMessageFlow.collectAsState()
        val pendingUploadAction by settingsVm.pendingActionFlow.collectAsState()
        // Starts empty on every entry to the page and is handed to the content as a holder, so the
        // content can fill it in.
        val lanIp = remember { mutableStateOf("") }
        TopBarScreen(title = stringResource(R.string.connection_title), onBack = onBack) {
            SettingsScreenContent(onTransportLongPress, context, settingsVm, lanIp, uploadNotice, pendingUploadAction, connectionState, diagUploadPercent, uploadError, connectionName, connectionInfo, diagUploadBusy)
        }
    }

    @Composable
    fun ScreenHeader(icon: ImageVector, title: String, subtitle: String, onBack: () -> Unit) {
        // The whole row is clickable and calls onBack; both icons have a null contentDescription,
        // so accessibility services read only the title and subtitle.
        ListItem(
            headlineContent = { Text(title) },
            modifier = Modifier.clickable(onClick = onBack),
            supportingContent = { Text(subtitle) },
            leadingContent = { Icon(icon, contentDescription = null) },
            trailingContent = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) }
        )
        HorizontalDivider()
    }

    @Composable
    fun TopBarScreen(title: String, onBack: () -> Unit, content: @Composable () -> Unit) {
        // Modifier order matters: the Scaffold padding clears the top bar first, then a 16dp inset
        // is added, and imePadding last keeps fields above the on-screen keyboard.
        Scaffold(topBar = { ChatTopAppBar(title = title, onBack = onBack) }) { padding ->
            Column(modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp).imePadding(), verticalArrangement = Arrangement.Top) {
                content()
            }
        }
    }

    @Composable
    fun NotificationScreen(onBack: () -> Unit, vm: SettingsViewModel = viewModel()) {
        val settingsVm: SettingsViewModel = vm
        val packetTransportEnabled by settingsVm.transportEnabled.collectAsState()
        val fallbackTransportEnabled by settingsVm.transportFallbackEnabled.collectAsState()
        val uploadState by settingsVm.turnCredentialsState.collectAsState()
        val context = LocalContext.current
        // Starts false without checking the current permission; only the launcher result below
        // changes it.
        val notificationsEnabled = remember { mutableStateOf(false) }
        val permissionContract = androidx.activity.result.contract.ActivityResultContracts.RequestPermission()
        // The callback receives the granted flag from the permission request and stores it.
        val permissionLauncher = rememberLauncherForActivityResult(permissionContract) { notificationsEnabled.value = it }
        TopBarScreen(title = stringResource(R.string.notifications_title), onBack) {
            NotificationContent(context, permissionLauncher, settingsVm, packetTransportEnabled, uploadState, notificationsEnabled, fallbackTransportEnabled)
        }
    }

    @Composable
    fun AdvancedScreen(onBack: () -> Unit, vm: SettingsViewModel = viewModel()) {
        val settingsVm: SettingsViewModel = vm
        val advancedExpanded = remember { mutableStateOf(false) }
        val advancedMode by settingsVm.advancedMode.collectAsState()
        val context = LocalContext.current
        TopBarScreen(title = stringResource(R.string.advanced_title), onBack) {
            AdvancedContent(settingsVm, context)
        }
    }

    @Composable
    fun TransportInfoScreen(onBack: () -> Unit, vm: SettingsViewModel = viewModel()) {
        val settingsVm: SettingsViewModel = vm
        val webTransportState by settingsVm.transportWeb.collectAsState()
        val showWebSheet = remember { mutableStateOf(false) }
        val showTurnSheet = remember { mutableStateOf(false) }
        TopBarScreen(title = LocalizedText.of("Transport info", "Podatki o prenosu"), onBack) {
            TransportInfoContent(settingsVm, webTransportState, showTurnSheet, showWebSheet)
        }
        // Dismissing by tapping outside clears the flag here; the dismiss button gets the same
        // holder so it can clear it too, and the dialog leaves composition once the flag is false.
        if (showWebSheet.value) {
            AlertDialog(
                onDismissRequest = { showWebSheet.value = false },
                confirmButton = { WebTransportConfirmButton(settingsVm) },
                dismissButton = { DialogDismissButton(showWebSheet) },
                title = { WebTransportDialogTitle() },
                text = { WebTransportDialogText(webTransportState) }
            )
        }
        // Uses its own flag independent of the web dialog, and also receives the view model so its
        // text can draw on it.
        if (showTurnSheet.value) {
            AlertDialog(
                onDismissRequest = { showTurnSheet.value = false },
                confirmButton = { TurnTransportConfirmButton(settingsVm) },
                dismissButton = { DialogDismissButton(showTurnSheet) },
                title = { TurnTransportDialogTitle() },
                text = { TurnTransportDialogText(webTransportState, settingsVm) }
            )
        }
    }

    /**
     * JvmStatic exposes this as a static method so Java callers can use it without the object
     * instance.
     */
    @JvmStatic
    fun openAppDetailsSettings(context: Context) {
        try {
            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS").apply {
                // The package URI points the details page at this app rather than at a generic
                // list.
                data = Uri.parse("package:${context.packageName}")
            }
            // startActivity throws if no activity handles the intent, and from a non-activity
            // context it can also throw for lack of a new-task flag; any exception leads to the
            // fallback.
            context.startActivity(intent)
        } catch (exc: Exception) {
            try {
                // The fallback opens the system battery optimization list, which needs no package
                // data.
                context.startActivity(Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"))
            } catch (fallbackExc: Exception) {
                // When both intents fail, the error is only logged and the user sees nothing.
                AppLogger.i("open battery settings", e = fallbackExc)
            }
        }
    }
    @Composable
    fun TurnServerScreen(onBack: () -> Unit, vm: SettingsViewModel = viewModel()) {
        val settingsVm: SettingsViewModel = vm
        // The value from turnCredentialsError is compared below against the two fixed host names.
        val selectedServer by settingsVm.turnCredentialsError.collectAsState()
        // Which of the two built-in TURN hosts is currently selected
        val primarySelected = selectedServer == "turn.relay.example"
        // For example, "turn2.relay.example" gives primary false and secondary true; any other
        // value, including an empty one, leaves both false.
        val secondarySelected = selectedServer == "turn2.relay.example"
        val activeServer = remember { mutableStateOf(selectedServer) }
        // Overwritten on every recomposition so the holder mirrors the flow, while remember keeps
        // the same MutableState object for TurnSettingsScreen across recompositions.
        activeServer.value = selectedServer
        TopBarScreen(title = LocalizedText.of("TURN server", "TURN strežnik"), onBack) {
            // asComposable returns a ColumnScope lambda, which is invoked with this Column's scope
            // so its content lays out inside the column.
            Column { TurnSettingsScreen(primarySelected, secondarySelected, activeServer).asComposable<@Composable ColumnScope.() -> Unit>()(this) }
        }
    }

}
