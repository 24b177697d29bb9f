package app.inject

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import app.call.ui.CallScreen
import app.chat3.NotificationDeepLink
import app.nav.DeepLinkViewModel
import app.nav.NavGraphLambda
import app.nav.collectDeepLink

/** The content MainActivity sets. */
object MainContent {
    /**
     * The navigation host of the app's routes, "home" first (the graph is NavGraphLambda case 0),
     * the collector that opens the conversation or group of a pending notification deep link, and
     * the call screen over them.
     */
    val root: @Composable () -> Unit = {
        MaterialTheme {
            val navController = rememberNavController()
            val viewModel: DeepLinkViewModel = hiltViewModel()
            val deepLink = remember { mutableStateOf<NotificationDeepLink?>(null) }
            deepLink.value = viewModel.deepLinkStore.pending.collectAsState().value
            NavHost(navController, startDestination = "home") { NavGraphLambda(navController, 0).invoke(this) }
            // After the graph is set: each new pending link is acted on once.
            LaunchedEffect(deepLink.value) { collectDeepLink(navController, viewModel, deepLink) }
            // Over the routes while a call is on.
            CallScreen()
        }
    }
}
