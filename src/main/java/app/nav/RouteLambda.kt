package app.nav

import androidx.navigation.NavHostController
import app.functions.NullaryFunction

/**
 * A navigation callback of the graph; [index] (0..28, each used once by DestinationContent) fixes
 * what it does: the home screen's four buttons and the settings screen's entries open their
 * route, ConnectionScreen's long press opens the debug info, every other index goes back.
 */
class RouteLambda(private val navController: NavHostController, private val index: Int) : NullaryFunction {
    override fun invoke(): Any {
        when (index) {
            // Home: add a contact, settings, own profile, manual connect.
            0 -> navController.navigate("pairing")
            1 -> navController.navigate("settings")
            2 -> navController.navigate("profile")
            3 -> navController.navigate("manual_connect")
            // About app: long press opens the debug information.
            9 -> navController.navigate("about_debug")
            // Settings: its ten entries, in the order of MainScaffold's parameters, each to the route
            // whose screen (DestinationContent) shows what the entry names.
            15 -> navController.navigate("profile")
            16 -> navController.navigate("license")
            17 -> navController.navigate("battery")
            18 -> navController.navigate("transport_info")
            19 -> navController.navigate("turn_server")
            20 -> navController.navigate("about_debug")
            21 -> navController.navigate("about_app")
            22 -> navController.navigate("turn_server")
            23 -> navController.navigate("data_channel")
            24 -> navController.navigate("language")
            // Back from the screen that holds this callback.
            else -> navController.popBackStack()
        }
        return Unit
    }
}
