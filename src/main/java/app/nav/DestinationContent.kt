/*
 * Serves as the composable body of a navigation destination: it is a function object that takes
 * the animation scope, back-stack entry, composer and flags, picks one screen by routeIndex and
 * composes it. Before each screen call, it builds that screen's callbacks from RouteLambda or
 * RouteArgumentLambda, each tied to navController and a fixed integer. It caches each callback in
 * the composer's slot table inside its own replace group, so it lasts across recompositions and is
 * rebuilt only when navController changes. Two branches read a string argument from the back-stack
 * entry and compose nothing when it is missing. Every group start must be paired with its end, and
 * the steps inside each group must run in the same order on every pass, because remembered values
 * are found by position.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.ui.pairing.PairingScreen
import app.chat.ui2.MainContent
import app.ui.pairing.MainScaffold
import app.ui.pairing.ProfileScreen
import app.ui.pairing.SettingsScreens

/**
 * Content of a navigation destination; [routeIndex] selects the screen that is shown.
 * Navigation callbacks are remembered per [navController].
 */
class DestinationContent(
    val navController: NavHostController,
    val routeIndex: Int,
) : (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
    /**
     * The remembered slot value comes back typed as Any?, so each branch casts it to a function
     * type. Because generic function types are erased at runtime, the cast checks only the
     * function's arity. It succeeds as long as RouteLambda stays a no-argument function and
     * RouteArgumentLambda a one-argument function.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
        composer: Composer,
        flags: Int,
    ) {
        // routeIndex is a val, so a given instance always takes the same branch. Indices 0 to 14
        // each pick one screen, and every other value, negative ones included, falls to the else
        // branch.
        when (routeIndex) {
            0 -> {
                // Opens a replace group under a constant key. The keys used in this method are all
                // distinct. The slots read and written before the matching endReplaceGroup belong
                // to this group alone, so one cached callback is never mixed up with a
                // neighbouring group's value.
                composer.startReplaceGroup(-1766531182)
                // changed() compares navController with the value stored at the current slot by
                // equality, stores the new value, and returns true when they differ. It must run
                // before rememberedValue, because the two calls walk the group's slots in a fixed
                // order.
                val changed = composer.changed(navController)
                // When this group is composed for the first time, nothing is stored yet.
                // rememberedValue then returns the Composer.Empty sentinel rather than null, which
                // is why the test below compares by identity against Composer.Empty.
                var value = composer.rememberedValue()
                // A new callback is built on the first pass or when navController differs from the
                // last one seen. Otherwise the stored instance is reused, so the screen gets the
                // very same lambda object on every pass while the controller stays the same.
                if (changed || value === Composer.Empty) {
                    // The second argument is a fixed integer. Across this method, each RouteLambda
                    // gets a different one from 0 through 28, and each RouteArgumentLambda a
                    // different one from 1 through 4.
                    value = RouteLambda(navController, 4)
                    composer.updateRememberedValue(value)
                }
                val routeLambda = value as () -> Unit
                // The group is closed right after the cache step, so the screen's own composition
                // below runs outside it.
                composer.endReplaceGroup()
                // Trace for routeIndex 0: the first pass stores navController and
                // RouteLambda(navController, 4). A recomposition with an equal controller returns
                // that stored lambda unchanged. A controller that is not equal makes changed()
                // true, so a fresh RouteLambda replaces the old one before
                // BatteryOptimizationScreen is called.
                SettingsScreens.BatteryOptimizationScreen(onBack = routeLambda, modifier = null, composer = composer, 0)
            }
            1 -> {
                composer.startReplaceGroup(-1766527022)
                val changed = composer.changed(navController)
                var value = composer.rememberedValue()
                if (changed || value === Composer.Empty) {
                    value = RouteLambda(navController, 5)
                    composer.updateRememberedValue(value)
                }
                val routeLambda2 = value as () -> Unit
                composer.endReplaceGroup()
                SettingsScreens.NotificationScreen(onBack = routeLambda2, modifier = null, composer = composer, 0)
            }
            2 -> {
                composer.startReplaceGroup(-1766522670)
                val changed = composer.changed(navController)
                var value = composer.rememberedValue()
                if (changed || value === Composer.Empty) {
                    value = RouteLambda(navController, 6)
                    composer.updateRememberedValue(value)
                }
                val routeLambda3 = value as () -> Unit
                composer.endReplaceGroup()
                SettingsScreens.AdvancedScreen(onBack = routeLambda3, modifier = null, composer = composer, 0)
            }
            3 -> {
                composer.startReplaceGroup(-1766518446)
                val changed = composer.changed(navController)
                var value = composer.rememberedValue()
                if (changed || value === Composer.Empty) {
                    value = RouteLambda(navController, 7)
                    composer.updateRememberedValue(value)
                }
                val routeLambda4 = value as () -> Unit
                composer.endReplaceGroup()
                SettingsScreens.DebugScreen(onBack = routeLambda4, composer = composer, 0)
            }
            // ConnectionScreen needs two callbacks, so two groups run back to back, each with its
            // own slots. onBack is built with 8 and onNavigateToDebug with 9, and each is cached
            // independently of the other.
            4 -> {
                composer.startReplaceGroup(-1766514030)
                val changed = composer.changed(navController)
                var value = composer.rememberedValue()
                if (changed || value === Composer.Empty) {
                    value = RouteLambda(navController, 8)
                    composer.updateRememberedValue(value)
                }
                val routeLambda5 = value as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(-1766512096)
                val changed2 = composer.changed(navController)
                var value2 = composer.rememberedValue()
                if (changed2 || value2 === Composer.Empty) {
                    value2 = RouteLambda(navController, 9)
                    composer.updateRememberedValue(value2)
                }
                val routeLambda6 = value2 as () -> Unit
                composer.endReplaceGroup()
                // Named arguments tie each cached lambda to its parameter. This matters here
                // because both callbacks share the type () -> Unit and could otherwise be swapped
                // silently.
                SettingsScreens.ConnectionScreen(
                    onBack = routeLambda5,
                    onNavigateToDebug = routeLambda6,
                    modifier = null,
                    composer = composer,
                    0,
                )
            }
            5 -> {
                composer.startReplaceGroup(-1766507214)
                val changed = composer.changed(navController)
                var value = composer.rememberedValue()
                if (changed || value === Composer.Empty) {
                    value = RouteLambda(navController, 10)
                    composer.updateRememberedValue(value)
                }
                val routeLambda7 = value as () -> Unit
                composer.endReplaceGroup()
                SettingsScreens.TransportInfoScreen(onBack = routeLambda7, modifier = null, composer = composer, 0)
            }
            6 -> {
                // arguments can be null when the entry carries none. The null check runs first, so
                // getString is only called on a bundle that exists.
                val bundle = backStackEntry.arguments
                // Only shown when the route carries a group id
                if (bundle != null && bundle.getString("groupId") != null) {
                    composer.startReplaceGroup(-1766498542)
                    val changed = composer.changed(navController)
                    var value = composer.rememberedValue()
                    if (changed || value === Composer.Empty) {
                        value = RouteLambda(navController, 11)
                        composer.updateRememberedValue(value)
                    }
                    val routeLambda8 = value as () -> Unit
                    composer.endReplaceGroup()
                    TurnServerScreen(routeLambda8, null, composer, 0)
                }
            }
            // LicenseScreen takes six callbacks, built in six consecutive groups: two take a
            // String (RouteArgumentLambda 1 and 2) and four take none (RouteLambda 0 to 3).
            7 -> {
                composer.startReplaceGroup(-1766631127)
                val changed = composer.changed(navController)
                var value = composer.rememberedValue()
                if (changed || value === Composer.Empty) {
                    // Uses the same changed/remember pattern as the other branches, but the cached
                    // object is a one-argument callback, cast below to (String) -> Unit.
                    value = RouteArgumentLambda(navController, 1)
                    composer.updateRememberedValue(value)
                }
                val argumentLambda = value as (String) -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(-1766626294)
                val changed2 = composer.changed(navController)
                var value2 = composer.rememberedValue()
                if (changed2 || value2 === Composer.Empty) {
                    value2 = RouteArgumentLambda(navController, 2)
                    composer.updateRememberedValue(value2)
                }
                val argumentLambda2 = value2 as (String) -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(-1766621662)
                val changed3 = composer.changed(navController)
                var value3 = composer.rememberedValue()
                if (changed3 || value3 === Composer.Empty) {
                    value3 = RouteLambda(navController, 0)
                    composer.updateRememberedValue(value3)
                }
                val routeLambda9 = value3 as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(-1766619133)
                val changed4 = composer.changed(navController)
                var value4 = composer.rememberedValue()
                if (changed4 || value4 === Composer.Empty) {
                    value4 = RouteLambda(navController, 1)
                    composer.updateRememberedValue(value4)
                }
                val routeLambda10 = value4 as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(-1766616408)
                val changed5 = composer.changed(navController)
                var value5 = composer.rememberedValue()
                if (changed5 || value5 === Composer.Empty) {
                    value5 = RouteLambda(navController, 2)
                    composer.updateRememberedValue(value5)
                }
                val routeLambda11 = value5 as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(-1766613792)
                val changed6 = composer.changed(navController)
                var value6 = composer.rememberedValue()
                if (changed6 || value6 === Composer.Empty) {
                    value6 = RouteLambda(navController, 3)
                    composer.updateRememberedValue(value6)
                }
                val routeLambda12 = value6 as () -> Unit
                composer.endReplaceGroup()
                // Arguments are positional, so the order of the six lambdas must match
                // LicenseScreen's parameters. Neighbours of the same function type could be
                // swapped without any type error, and they would then be wired to the wrong
                // actions. Two nulls follow before the composer.
                LicenseScreen(
                    argumentLambda,
                    argumentLambda2,
                    routeLambda9,
                    routeLambda10,
                    routeLambda11,
                    routeLambda12,
                    null,
                    null,
                    composer,
                    0,
                )
            }
            // ProfileScreen receives one no-argument callback (12) and one String callback
            // (RouteArgumentLambda 3). Each is cached in its own group.
            8 -> {
                composer.startReplaceGroup(-1766608494)
                val changed = composer.changed(navController)
                var value = composer.rememberedValue()
                if (changed || value === Composer.Empty) {
                    value = RouteLambda(navController, 12)
                    composer.updateRememberedValue(value)
                }
                val routeLambda13 = value as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(-1766606406)
                val changed2 = composer.changed(navController)
                var value2 = composer.rememberedValue()
                if (changed2 || value2 === Composer.Empty) {
                    value2 = RouteArgumentLambda(navController, 3)
                    composer.updateRememberedValue(value2)
                }
                val argumentLambda3 = value2 as (String) -> Unit
                composer.endReplaceGroup()
                ProfileScreen(routeLambda13, argumentLambda3, null, composer, 0)
            }
            // This follows the same two-group shape as branch 8, with RouteLambda 13 and
            // RouteArgumentLambda 4 going to PairingScreen.
            9 -> {
                composer.startReplaceGroup(-1766596942)
                val changed = composer.changed(navController)
                var value = composer.rememberedValue()
                if (changed || value === Composer.Empty) {
                    value = RouteLambda(navController, 13)
                    composer.updateRememberedValue(value)
                }
                val routeLambda14 = value as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(-1766594790)
                val changed2 = composer.changed(navController)
                var value2 = composer.rememberedValue()
                if (changed2 || value2 === Composer.Empty) {
                    value2 = RouteArgumentLambda(navController, 4)
                    composer.updateRememberedValue(value2)
                }
                val argumentLambda4 = value2 as (String) -> Unit
                composer.endReplaceGroup()
                PairingScreen(routeLambda14, argumentLambda4, null, composer, 0)
            }
            10 -> {
                // Unlike branch 6, the argument is read into a local and handed to the screen
                // rather than only tested.
                val bundle = backStackEntry.arguments
                if (bundle != null) {
                    val contactId = bundle.getString("contactId")
                    // A null bundle or a missing contactId composes nothing and opens no group.
                    // For example, contactId "c1" shows MainContent for "c1".
                    if (contactId != null) {
                        composer.startReplaceGroup(-1766580430)
                        val changed = composer.changed(navController)
                        var value = composer.rememberedValue()
                        if (changed || value === Composer.Empty) {
                            value = RouteLambda(navController, 14)
                            composer.updateRememberedValue(value)
                        }
                        val routeLambda15 = value as () -> Unit
                        composer.endReplaceGroup()
                        // contactId is smart-cast to a non-null String here. The callback is keyed
                        // only on navController, so a different contactId on the same controller
                        // still reuses the cached lambda.
                        MainContent(contactId, routeLambda15, null, composer, 0)
                    }
                }
            }
            // MainScaffold takes ten callbacks, built in ten consecutive groups with RouteLambda
            // 15 through 24 and passed in that order.
            11 -> {
                composer.startReplaceGroup(-1766575502)
                val changed = composer.changed(navController)
                var value = composer.rememberedValue()
                if (changed || value === Composer.Empty) {
                    value = RouteLambda(navController, 15)
                    composer.updateRememberedValue(value)
                }
                val routeLambda16 = value as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(-1766573502)
                val changed2 = composer.changed(navController)
                var value2 = composer.rememberedValue()
                if (changed2 || value2 === Composer.Empty) {
                    value2 = RouteLambda(navController, 16)
                    composer.updateRememberedValue(value2)
                }
                val routeLambda17 = value2 as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(-1766571006)
                val changed3 = composer.changed(navController)
                var value3 = composer.rememberedValue()
                if (changed3 || value3 === Composer.Empty) {
                    value3 = RouteLambda(navController, 17)
                    composer.updateRememberedValue(value3)
                }
                val routeLambda18 = value3 as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(-1766568510)
                val changed4 = composer.changed(navController)
                var value4 = composer.rememberedValue()
                if (changed4 || value4 === Composer.Empty) {
                    value4 = RouteLambda(navController, 18)
                    composer.updateRememberedValue(value4)
                }
                val routeLambda19 = value4 as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(-1766565882)
                val changed5 = composer.changed(navController)
                var value5 = composer.rememberedValue()
                if (changed5 || value5 === Composer.Empty) {
                    value5 = RouteLambda(navController, 19)
                    composer.updateRememberedValue(value5)
                }
                val routeLambda20 = value5 as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(-1766563229)
                val changed6 = composer.changed(navController)
                var value6 = composer.rememberedValue()
                if (changed6 || value6 === Composer.Empty) {
                    value6 = RouteLambda(navController, 20)
                    composer.updateRememberedValue(value6)
                }
                val routeLambda21 = value6 as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(-1766560636)
                val changed7 = composer.changed(navController)
                var value7 = composer.rememberedValue()
                if (changed7 || value7 === Composer.Empty) {
                    value7 = RouteLambda(navController, 21)
                    composer.updateRememberedValue(value7)
                }
                val routeLambda22 = value7 as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(-1766557979)
                val changed8 = composer.changed(navController)
                var value8 = composer.rememberedValue()
                if (changed8 || value8 === Composer.Empty) {
                    value8 = RouteLambda(navController, 22)
                    composer.updateRememberedValue(value8)
                }
                val routeLambda23 = value8 as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(-1766555357)
                val changed9 = composer.changed(navController)
                var value9 = composer.rememberedValue()
                if (changed9 || value9 === Composer.Empty) {
                    value9 = RouteLambda(navController, 23)
                    composer.updateRememberedValue(value9)
                }
                val routeLambda24 = value9 as () -> Unit
                composer.endReplaceGroup()
                composer.startReplaceGroup(-1766552896)
                val changed10 = composer.changed(navController)
                var value10 = composer.rememberedValue()
                if (changed10 || value10 === Composer.Empty) {
                    value10 = RouteLambda(navController, 24)
                    composer.updateRememberedValue(value10)
                }
                val routeLambda25 = value10 as () -> Unit
                composer.endReplaceGroup()
                // The ten lambdas all share the type () -> Unit and are passed by position, so
                // type checking cannot catch two of them being swapped. A null and two zeros
                // follow the composer.
                MainScaffold(
                    routeLambda16,
                    routeLambda17,
                    routeLambda18,
                    routeLambda19,
                    routeLambda20,
                    routeLambda21,
                    routeLambda22,
                    routeLambda23,
                    routeLambda24,
                    routeLambda25,
                    null,
                    composer,
                    0,
                    0,
                )
            }
            // Branches 12, 13 and 14 each follow the single-callback pattern, using RouteLambda
            // 25, 26 and 27 respectively.
            12 -> {
                composer.startReplaceGroup(-1766548142)
                val changed = composer.changed(navController)
                var value = composer.rememberedValue()
                if (changed || value === Composer.Empty) {
                    value = RouteLambda(navController, 25)
                    composer.updateRememberedValue(value)
                }
                val routeLambda26 = value as () -> Unit
                composer.endReplaceGroup()
                StatusScreen(routeLambda26, null, composer, 0)
            }
            13 -> {
                composer.startReplaceGroup(-1766543982)
                val changed = composer.changed(navController)
                var value = composer.rememberedValue()
                if (changed || value === Composer.Empty) {
                    value = RouteLambda(navController, 26)
                    composer.updateRememberedValue(value)
                }
                val routeLambda27 = value as () -> Unit
                composer.endReplaceGroup()
                SettingsScreens.HomeScreen(routeLambda27, null, composer, 0)
            }
            14 -> {
                composer.startReplaceGroup(-1766539822)
                val changed = composer.changed(navController)
                var value = composer.rememberedValue()
                if (changed || value === Composer.Empty) {
                    value = RouteLambda(navController, 27)
                    composer.updateRememberedValue(value)
                }
                val routeLambda28 = value as () -> Unit
                composer.endReplaceGroup()
                SettingsScreens.SecondarySettingsScreen(routeLambda28, null, composer, 0)
            }
            else -> {
                // This branch is reached for any routeIndex outside 0 to 14, for example 15 or -1.
                // An unexpected index therefore shows AdditionalSettingsScreen rather than
                // throwing, and its callback is built with 28.
                composer.startReplaceGroup(-1766535406)
                val changed = composer.changed(navController)
                var value = composer.rememberedValue()
                if (changed || value === Composer.Empty) {
                    value = RouteLambda(navController, 28)
                    composer.updateRememberedValue(value)
                }
                val routeLambda29 = value as () -> Unit
                composer.endReplaceGroup()
                SettingsScreens.AdditionalSettingsScreen(routeLambda29, null, composer, 0)
            }
        }
    }
}
