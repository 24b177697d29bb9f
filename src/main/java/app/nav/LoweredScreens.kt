package app.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import app.chat.ui.HomeScreen
import app.chat2.ChatListViewModel
import app.chat2.InvitesViewModel
import app.ui.pairing.SettingsScreens

// DestinationContent calls the screens in the form the compose compiler lowers them to
// (…, modifier, Composer, changed flags), which Kotlin cannot write for a composable, and by the
// names its graph gave them. These run each route's screen on the destination's composer: the
// screen that exists under another name, or under its own name with its Kotlin defaults.

/** The navigate callbacks of cases 1–4 are NavGraphLambda's own cases 1–4. */
typealias RouteArgumentLambda = NavGraphLambda

/** Route `home`: the chat list (HomeScreen); null view models come from the destination. */
fun LicenseScreen(
    openConversation: (String) -> Unit,
    openGroup: (String) -> Unit,
    openPairing: () -> Unit,
    openSettings: () -> Unit,
    openProfile: () -> Unit,
    openManualConnect: () -> Unit,
    listViewModel: ChatListViewModel?,
    invitesModel: InvitesViewModel?,
    composer: Composer,
    changed: Int,
) = composer.emit {
    HomeScreen(openConversation, openGroup, openPairing, openSettings, openProfile, openManualConnect, listViewModel, invitesModel)
}

/** Route `group/{groupId}`: the group chat of app/chat/ui/MainScreen.kt. */
fun TurnServerScreen(onBack: () -> Unit, modifier: Modifier?, composer: Composer, changed: Int) =
    composer.emit { app.chat.ui.MainContent(onBack) }

/** Route `conversation/{contactId}`: the conversation with one contact. */
fun MainContent(contactId: String, onBack: () -> Unit, modifier: Modifier?, composer: Composer, changed: Int) =
    composer.emit { app.chat.ui2.MainContent(contactId, onBack, null) }

/** Route `manual_connect`: the pairing screen (pasted JSON or QR); its second callback gets the new contact's id. */
fun PairingScreen(onBack: () -> Unit, onPaired: (String) -> Unit, modifier: Modifier?, composer: Composer, changed: Int) =
    composer.emit { app.ui.pairing.PairingScreen(onBack, onPaired) }

/** Route `pairing`: adding a contact (PairingViewModel); its second callback opens the connected contact. */
fun ProfileScreen(onBack: () -> Unit, onConnected: (String) -> Unit, modifier: Modifier?, composer: Composer, changed: Int) =
    composer.emit { app.ui.pairing.AddContactScreen(onBack, onConnected) }

/** Route `profile`: editing one's own profile. */
fun StatusScreen(onBack: () -> Unit, modifier: Modifier?, composer: Composer, changed: Int) =
    composer.emit { app.ui.pairing.ProfileScreen(onBack) }

/** Route `settings`: the settings screen and its ten entries. */
fun MainScaffold(
    onOpenProfile: () -> Unit,
    onOpenLicense: () -> Unit,
    onOpenBattery: () -> Unit,
    onOpenDataChannel: () -> Unit,
    onOpenSecurity: () -> Unit,
    onOpenTransportInfo: () -> Unit,
    onOpenTurnServer: () -> Unit,
    onOpenLanguage: () -> Unit,
    onOpenAbout: () -> Unit,
    onOpenDebug: () -> Unit,
    modifier: Modifier?,
    composer: Composer,
    changed: Int,
    changed1: Int,
) = composer.emit {
    app.ui.pairing.MainScaffold(
        onOpenProfile, onOpenLicense, onOpenBattery, onOpenDataChannel, onOpenSecurity,
        onOpenTransportInfo, onOpenTurnServer, onOpenLanguage, onOpenAbout, onOpenDebug,
    )
}

fun SettingsScreens.BatteryOptimizationScreen(onBack: () -> Unit, modifier: Modifier?, composer: Composer, changed: Int) =
    composer.emit { BatteryOptimizationScreen(onBack) }

fun SettingsScreens.NotificationScreen(onBack: () -> Unit, modifier: Modifier?, composer: Composer, changed: Int) =
    composer.emit { NotificationScreen(onBack) }

fun SettingsScreens.AdvancedScreen(onBack: () -> Unit, modifier: Modifier?, composer: Composer, changed: Int) =
    composer.emit { AdvancedScreen(onBack) }

fun SettingsScreens.DebugScreen(onBack: () -> Unit, composer: Composer, changed: Int) =
    composer.emit { DebugScreen(onBack) }

/** Route `about_app`; its long press opens `about_debug`. */
fun SettingsScreens.ConnectionScreen(onBack: () -> Unit, onNavigateToDebug: () -> Unit, modifier: Modifier?, composer: Composer, changed: Int) =
    composer.emit { ConnectionScreen(onBack, onNavigateToDebug) }

fun SettingsScreens.TransportInfoScreen(onBack: () -> Unit, modifier: Modifier?, composer: Composer, changed: Int) =
    composer.emit { TransportInfoScreen(onBack) }

/** Route `license`: the licence screen. */
fun SettingsScreens.HomeScreen(onBack: () -> Unit, modifier: Modifier?, composer: Composer, changed: Int) =
    composer.emit { LicenseScreen(onBack) }

/** Route `battery`: the battery-optimisation exemption. */
fun SettingsScreens.SecondarySettingsScreen(onBack: () -> Unit, modifier: Modifier?, composer: Composer, changed: Int) =
    composer.emit { BatteryOptimizationScreen(onBack) }

/** Route `data_channel`: the screen that shows the data-channel content (AboutScreen). */
fun SettingsScreens.AdditionalSettingsScreen(onBack: () -> Unit, modifier: Modifier?, composer: Composer, changed: Int) =
    composer.emit { AboutScreen(onBack) }

/** Runs a screen on the composer the lowered destination holds. */
@Suppress("UNCHECKED_CAST")
private fun Composer.emit(content: @Composable () -> Unit) {
    (content as (Composer, Int) -> Unit).invoke(this, 0)
}
