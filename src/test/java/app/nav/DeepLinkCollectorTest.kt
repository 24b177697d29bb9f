/*
 * Builds a NavHostController with a three-route graph and a DeepLinkViewModel on a DeepLinkStore.
 * Each test sets a pending NotificationDeepLink and calls collectDeepLink directly with a state
 * holding that link. It then checks the route that was opened and whether the store's pending link
 * was cleared.
 */
package app.nav

import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.test.core.app.ApplicationProvider
import app.chat3.DeepLinkStore
import app.chat3.NotificationDeepLink
import app.update.UpdateChecker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A pending notification link opens its conversation or group once; an invite link is the home screen's. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DeepLinkCollectorTest {
    private lateinit var nav: NavHostController
    private val store = DeepLinkStore()
    private lateinit var viewModel: DeepLinkViewModel

    @Before
    fun graph() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        nav = NavHostController(context)
        // Composable destinations need ComposeNavigator registered before the graph is set.
        nav.navigatorProvider.addNavigator(ComposeNavigator())
        nav.graph = nav.createGraph(startDestination = "home") {
            composable("home") {}
            composable("conversation/{contactId}") {}
            composable("group/{groupId}") {}
        }
        // The view model reads links from the same store the tests write to.
        viewModel = DeepLinkViewModel(store, UpdateChecker(context))
    }

    private fun collect(link: NotificationDeepLink) {
        store.pending.value = link
        // The state holds the link just set, so the collector sees it on this call.
        collectDeepLink(nav, viewModel, mutableStateOf(store.pending.value))
    }

    @Test
    fun aContactLinkOpensThatConversationOnceAndIsCleared() {
        // The link names both a contact and a group; the conversation is the route that opens.
        collect(NotificationDeepLink(contactId = "peer-42", groupId = "g-1"))
        assertEquals("conversation/{contactId}", nav.currentDestination?.route)
        assertEquals("peer-42", nav.currentBackStackEntry?.arguments?.getString("contactId"))
        assertNull(store.pending.value)
        // The same link again: single-top, no second copy on the back stack.
        collect(NotificationDeepLink(contactId = "peer-42"))
        // One pop returns home, so the second link added no further conversation entry.
        nav.popBackStack()
        assertEquals("home", nav.currentDestination?.route)
    }

    @Test
    fun aGroupLinkOpensTheGroupButAnInviteLinkStaysForTheHomeScreen() {
        // A link with only an invite id causes no navigation and stays pending.
        collect(NotificationDeepLink(inviteId = "inv-7"))
        assertEquals("home", nav.currentDestination?.route)
        assertEquals("inv-7", store.pending.value?.inviteId)

        // The invite link is replaced by a group link, which is handled and cleared.
        collect(NotificationDeepLink(groupId = "g-1"))
        assertEquals("group/{groupId}", nav.currentDestination?.route)
        assertEquals("g-1", nav.currentBackStackEntry?.arguments?.getString("groupId"))
        assertNull(store.pending.value)
    }
}
