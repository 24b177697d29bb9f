/*
 * Lays out the settings list as a scrollable column under a top bar. Each row is a
 * SettingsScreens.ScreenHeader given an icon, a title, a subtitle and the callback it runs when
 * chosen. Titles and subtitles come from LocalizedText.pick with an English text and its Slovenian
 * form, except the battery title, which comes from a string resource. The screen keeps no state,
 * and every navigation goes through the ten callbacks.
 */
package app.ui.pairing

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.chat.ui.LocalizedText
import si.privarex.securechat.R

/**
 * The settings route: one row per settings screen. The ten callbacks open, in this order, the
 * profile, licence, battery, data channel, security, transport info, connection, language, about
 * and debug destinations (RouteLambda 15–24 names the route of each).
 */
@Composable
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
) {
    // The back action is an empty lambda, so the top bar's back control does nothing on this
    // screen.
    Scaffold(topBar = { ChatTopAppBar(stringResource(R.string.settings), onBack = {}) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            SettingsScreens.ScreenHeader(Icons.Filled.Person, LocalizedText.pick("Profile", "Profil"),
                LocalizedText.pick("Name, username and picture", "Ime, uporabniško ime in slika"), onOpenProfile)
            // The License and Security rows both use the Lock icon.
            SettingsScreens.ScreenHeader(Icons.Filled.Lock, LocalizedText.pick("License", "Licenca"),
                LocalizedText.pick("License name and key for TURN", "Ime in ključ licence za TURN"), onOpenLicense)
            // Only this title comes from R.string; its subtitle still uses LocalizedText.pick.
            SettingsScreens.ScreenHeader(Icons.Filled.Warning, stringResource(R.string.battery_optimization_title),
                LocalizedText.pick("Keep messages arriving in the background", "Sporočila tudi v ozadju"), onOpenBattery)
            SettingsScreens.ScreenHeader(Icons.Filled.Share, LocalizedText.pick("Data channel", "Podatkovni kanal"),
                LocalizedText.pick("IP data channel and Bluetooth Nearby", "IP podatkovni kanal in Bluetooth Nearby"), onOpenDataChannel)
            SettingsScreens.ScreenHeader(Icons.Filled.Lock, LocalizedText.pick("Security", "Varnost"),
                LocalizedText.pick("Security key and public key", "Varnostni ključ in javni ključ"), onOpenSecurity)
            SettingsScreens.ScreenHeader(Icons.Filled.Info, LocalizedText.pick("Transport info", "Podatki o prenosu"),
                LocalizedText.pick("Addresses, peers and push wake-ups", "Naslovi, sogovorniki in zbujanje"), onOpenTransportInfo)
            // The Connection row calls onOpenTurnServer.
            SettingsScreens.ScreenHeader(Icons.Filled.Refresh, LocalizedText.pick("Connection", "Povezava"),
                LocalizedText.pick("Status, relay, updates and comments", "Stanje, posrednik, posodobitve in komentarji"), onOpenTurnServer)
            SettingsScreens.ScreenHeader(Icons.Filled.Settings, LocalizedText.pick("Language", "Jezik"),
                LocalizedText.pick("App language", "Jezik aplikacije"), onOpenLanguage)
            SettingsScreens.ScreenHeader(Icons.Filled.Star, LocalizedText.pick("About", "O aplikaciji"),
                LocalizedText.pick("Name, version and guide", "Ime, različica in navodila"), onOpenAbout)
            // The rows follow the order of the parameters, and this last one opens the debug
            // destination.
            SettingsScreens.ScreenHeader(Icons.Filled.Build, LocalizedText.pick("Debug", "Razhroščevanje"),
                LocalizedText.pick("Security log and log shipping", "Varnostni dnevnik in pošiljanje dnevnika"), onOpenDebug)
        }
    }
}
