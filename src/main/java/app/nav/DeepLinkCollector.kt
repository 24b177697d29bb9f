/*
 * Reads the pending notification deep link from a Compose state and, when it names a contact or a
 * group, navigates to that screen as single-top and then clears the view model's deep-link store.
 * A contact id wins over a group id. A group link with openInvites set, or a link with neither id,
 * returns early and leaves the store untouched. Each branch copies its NavOptionsBuilder flags
 * into a NavOptionsStep, whose build step produces the NavOptions passed to navigate.
 */
package app.nav

import app.chat3.NotificationDeepLink
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.NavOptionsBuilder

/** 深度链接收集 */
fun collectDeepLink(navController: NavController, viewModel: DeepLinkViewModel, deepLinkState: MutableState<NotificationDeepLink?>) {
    val deepLink = deepLinkState.value ?: return
    val deepLinkStore = viewModel.deepLinkStore
    val CONT1 = deepLink.contactId
    // A null, empty or whitespace-only contact id falls through to the group check; contactId "42"
    // gives the route "conversation/42".
    if (CONT1 != null && !CONT1.isBlank()) {
        val str = "conversation/" + CONT1

        val navOptionsBuilder = NavOptionsBuilder()
        navOptionsBuilder.launchSingleTop = true
        val navOptionsBuilder2 = navOptionsBuilder.builder
        navOptionsBuilder2.singleTop = navOptionsBuilder.launchSingleTop
        navOptionsBuilder2.restoreState = navOptionsBuilder.restoreState
        navOptionsBuilder2.popUpToId = navOptionsBuilder.popUpToId
        // No popUpTo is ever set on the builder, so its popUpToId is passed through unchanged and
        // inclusive is pinned to false.
        navOptionsBuilder2.popUpToInclusive = false
        navOptionsBuilder2.popUpToSaveState = navOptionsBuilder.saveState
        navController.navigate(str, navOptionsBuilder2.build())
        // The store is cleared only after navigate returns, so a throwing navigate leaves the link
        // pending.
        deepLinkStore.clear()
        return
    }
    val CONT2 = deepLink.groupId
    // An openInvites group link is not handled here and the store is not cleared, so that link
    // stays pending.
    if (CONT2 == null || CONT2.isBlank() || deepLink.openInvites) {
        return
    }
    val str = "group/" + CONT2

    val navOptionsBuilder = NavOptionsBuilder()
    navOptionsBuilder.launchSingleTop = true
    val navOptionsBuilder2 = navOptionsBuilder.builder
    navOptionsBuilder2.singleTop = navOptionsBuilder.launchSingleTop
    navOptionsBuilder2.restoreState = navOptionsBuilder.restoreState
    navOptionsBuilder2.popUpToId = navOptionsBuilder.popUpToId
    navOptionsBuilder2.popUpToInclusive = false
    navOptionsBuilder2.popUpToSaveState = navOptionsBuilder.saveState
    navController.navigate(str, navOptionsBuilder2.build())
    deepLinkStore.clear()
    return
}

/**
 * NavOptionsBuilder's build step, which collectDeepLink spells out line by line (its own builder
 * is internal to the library): the collected options onto a NavOptions.Builder.
 */
private val NavOptionsBuilder.builder: NavOptionsStep get() = NavOptionsStep()

/** collectDeepLink sets no popUpTo, so nothing is saved. */
private val NavOptionsBuilder.saveState: Boolean get() = false

/**
 * Holds the option flags copied from a NavOptionsBuilder; popUpToId defaults to -1.
 */
private class NavOptionsStep {
    var singleTop = false
    var restoreState = false
    var popUpToId = -1
    var popUpToInclusive = false
    var popUpToSaveState = false

    fun build(): NavOptions = NavOptions.Builder()
        .setLaunchSingleTop(singleTop)
        .setRestoreState(restoreState)
        .setPopUpTo(popUpToId, popUpToInclusive, popUpToSaveState)
        .build()
}
