/*
 * A single UnaryFunction class whose caseIndex fixes what invoke does with its argument. Case 0
 * registers sixteen routes on a NavGraphBuilder, each rendered by a keyed DestinationContent
 * lambda wrapped in WithHiltViewModels. Cases 1 and 2 push a conversation or group route built
 * from a String id. Case 3 and every other index pop one entry first, so the conversation replaces
 * the current screen. Passing the wrong argument type makes the cast throw ClassCastException.
 */
package app.nav

import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import app.functions.UnaryFunction

/** NavHost构建图 */
class NavGraphLambda(private val navController: NavHostController, private val caseIndex: Int) : UnaryFunction {
    override fun invoke(arg: Any?): Any? {
        when (caseIndex) {
            0 -> {
            val navGraphBuilder = arg as NavGraphBuilder
            // DestinationContent indices do not follow route order: home through data_channel take
            // 7 to 15, then security_settings restarts at 0, up to group at 6.
            composable(navGraphBuilder, "home", keyedLambda(-944421302, DestinationContent(navController, 7), true))
            composable(navGraphBuilder, "pairing", keyedLambda(699377921, DestinationContent(navController, 8), true))
            composable(navGraphBuilder, "manual_connect", keyedLambda(1917657538, DestinationContent(navController, 9), true))
            // Cases 1, 3 and the else branch fill this placeholder, so the argument "42" navigates
            // to "conversation/42" and matches this route.
            composable(navGraphBuilder, "conversation/{contactId}", keyedLambda(-1159030141, DestinationContent(navController, 10), true))
            composable(navGraphBuilder, "settings", keyedLambda(59249476, DestinationContent(navController, 11), true))
            composable(navGraphBuilder, "profile", keyedLambda(1277529093, DestinationContent(navController, 12), true))
            composable(navGraphBuilder, "license", keyedLambda(-1799158586, DestinationContent(navController, 13), true))
            composable(navGraphBuilder, "battery", keyedLambda(-580878969, DestinationContent(navController, 14), true))
            composable(navGraphBuilder, "data_channel", keyedLambda(637400648, DestinationContent(navController, 15), true))
            composable(navGraphBuilder, "security_settings", keyedLambda(1855680265, DestinationContent(navController, 0), true))
            composable(navGraphBuilder, "transport_info", keyedLambda(-967008267, DestinationContent(navController, 1), true))
            composable(navGraphBuilder, "turn_server", keyedLambda(251271350, DestinationContent(navController, 2), true))
            composable(navGraphBuilder, "language", keyedLambda(1469550967, DestinationContent(navController, 3), true))
            composable(navGraphBuilder, "about_app", keyedLambda(-1607136712, DestinationContent(navController, 4), true))
            composable(navGraphBuilder, "about_debug", keyedLambda(-388857095, DestinationContent(navController, 5), true))
            composable(navGraphBuilder, "group/{groupId}", keyedLambda(829422522, DestinationContent(navController, 6), true))
            // Unit is returned because UnaryFunction's invoke returns Any?.
            return Unit
        }
            1 -> {
            val contactId = arg as String
            // No NavOptions are passed, so opening the same conversation again stacks a second
            // entry.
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
            // The Boolean from popBackStack is ignored, so navigation still happens even when
            // nothing was popped.
            navController.l()
            navController.navigate("conversation/" + contactId)
            return Unit
        }
            else -> {
            // Any caseIndex other than 0 to 3, negatives included, behaves exactly like case 3.
            val contactId = arg as String
            navController.l()
            navController.navigate("conversation/" + contactId)
            return Unit
        }
        }
    }
}

/** The keyed composable lambda of a destination (the runtime's ComposableLambdaImpl). */
private fun keyedLambda(key: Int, block: Any, tracked: Boolean): ComposableLambda = composableLambdaInstance(key, tracked, block)

/**
 * NavGraphBuilder.composable for a destination held as a composable lambda; its view models come
 * from Hilt's factory (WithHiltViewModels).
 */
private fun composable(builder: NavGraphBuilder, route: String, content: ComposableLambda) {
    // The stored lambda is invoked with the destination scope, the back-stack entry, the current
    // composer and a changed mask of 0.
    builder.composable(route) { entry -> WithHiltViewModels(entry) { content.invoke(this, entry, currentComposer, 0) } }
}

/** Back one destination (NavController.popBackStack). */
private fun NavHostController.l() = popBackStack()
