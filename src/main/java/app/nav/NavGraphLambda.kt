package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import app.functions.UnaryFunction

/** NavHost构建图 */
class NavGraphLambda(private val navController: NavHostController, private val caseIndex: Int) : UnaryFunction {
    override fun invoke(arg: Any?): Any? {
        // caseIndex fixes the behavior: 0 builds the graph, 1 and 2 navigate, and any other value
        // calls l() and then opens a conversation.
        when (caseIndex) {
            0 -> {
            // Case 0 requires arg to be a NavGraphBuilder; every other case requires a String id.
            val navGraphBuilder = arg as NavGraphBuilder
            // Indices run 7–15 and then 0–6, so keep each route paired with its own index when
            // editing.
            navGraphBuilder.composable("home", content = destination(-944421302, DestinationContent(navController, 7)))
            navGraphBuilder.composable("pairing", content = destination(699377921, DestinationContent(navController, 8)))
            navGraphBuilder.composable("manual_connect", content = destination(1917657538, DestinationContent(navController, 9)))
            // This placeholder must match the "conversation/" + id paths built below and in
            // collectDeepLink.
            navGraphBuilder.composable("conversation/{contactId}", content = destination(-1159030141, DestinationContent(navController, 10)))
            navGraphBuilder.composable("settings", content = destination(59249476, DestinationContent(navController, 11)))
            navGraphBuilder.composable("profile", content = destination(1277529093, DestinationContent(navController, 12)))
            navGraphBuilder.composable("license", content = destination(-1799158586, DestinationContent(navController, 13)))
            navGraphBuilder.composable("battery", content = destination(-580878969, DestinationContent(navController, 14)))
            navGraphBuilder.composable("data_channel", content = destination(637400648, DestinationContent(navController, 15)))
            navGraphBuilder.composable("security_settings", content = destination(1855680265, DestinationContent(navController, 0)))
            navGraphBuilder.composable("transport_info", content = destination(-967008267, DestinationContent(navController, 1)))
            navGraphBuilder.composable("turn_server", content = destination(251271350, DestinationContent(navController, 2)))
            navGraphBuilder.composable("language", content = destination(1469550967, DestinationContent(navController, 3)))
            navGraphBuilder.composable("about_app", content = destination(-1607136712, DestinationContent(navController, 4)))
            navGraphBuilder.composable("about_debug", content = destination(-388857095, DestinationContent(navController, 5)))
            // Must match the "group/" + id path of case 2 and collectDeepLink.
            navGraphBuilder.composable("group/{groupId}", content = destination(829422522, DestinationContent(navController, 6)))
            return Unit
        }
            1 -> {
            val contactId = arg as String
            navController.navigate("conversation/" + contactId)
            return Unit
        }
            2 -> {
            val groupId = arg as String
            navController.navigate("group/" + groupId)
            return Unit
        }
            3 -> {
            val contactId = arg as String
            // Unlike cases 1 and 2, l() is called before navigating.
            navController.popBackStack()
            navController.navigate("conversation/" + contactId)
            return Unit
        }
            else -> {
            val contactId = arg as String
            navController.popBackStack()
            navController.navigate("conversation/" + contactId)
            return Unit
        }
        }
    }
}

/**
 * A destination's content as the compose compiler would hold it (a keyed composable lambda), with
 * its view models from Hilt's factory.
 */
@Suppress("UNCHECKED_CAST")
private fun destination(key: Int, content: DestinationContent): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    val lowered = composableLambdaInstance(key, true, content) as @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
    return { entry -> WithHiltViewModels(entry) { lowered(entry) } }
}
