package app.nav

import app.chat3.NotificationDeepLink
import m2.NavController
import m2.NavOptionsBuilder
import t0.U_2

/** 深度链接收集 */
fun collectDeepLink(navController: NavController, viewModel: DeepLinkViewModel, deepLinkState: U_2<NotificationDeepLink?>) {
    // A null link leaves the store untouched.
    val deepLink = deepLinkState.value ?: return
    val deepLinkStore = viewModel.deepLinkStore
    val CONT1 = deepLink.contactId
    // A contact id wins over a group id; a blank one falls through.
    if (CONT1 != null && !CONT1.isBlank()) {
        val str = "conversation/" + CONT1

        val navOptionsBuilder = NavOptionsBuilder()
        // Single-top avoids stacking a duplicate copy of the current destination.
        navOptionsBuilder.launchSingleTop = true
        val navOptionsBuilder2 = navOptionsBuilder.builder
        navOptionsBuilder2.singleTop = navOptionsBuilder.launchSingleTop
        navOptionsBuilder2.restoreState = navOptionsBuilder.restoreState
        navOptionsBuilder2.popUpToId = navOptionsBuilder.popUpToId
        navOptionsBuilder2.popUpToInclusive = false
        navOptionsBuilder2.popUpToSaveState = navOptionsBuilder.saveState
        navController.navigate(str, navOptionsBuilder2.build())
        // Cleared only after navigating, so each link is acted on once.
        deepLinkStore.clear()
        return
    }
    val CONT2 = deepLink.groupId
    // Invite links and missing group ids return without clearing the store.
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
