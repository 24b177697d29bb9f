package app.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import si.privarex.securechat.SecureChatApp

/**
 * A destination's view models live in its back-stack entry and are made by Hilt's view-model
 * factory over the singleton component, so viewModel() and hiltViewModel() in a screen both give
 * the app's view models (the entry's own default factory only knows no-argument ones).
 */
@Composable
internal fun WithHiltViewModels(entry: NavBackStackEntry, content: @Composable () -> Unit) {
    val app = LocalContext.current.applicationContext as SecureChatApp
    val owner = remember(entry) { HiltEntryOwner(entry, app) }
    CompositionLocalProvider(LocalViewModelStoreOwner provides owner, content = content)
}

private class HiltEntryOwner(private val entry: NavBackStackEntry, app: SecureChatApp) :
    ViewModelStoreOwner, HasDefaultViewModelProviderFactory {
    override val viewModelStore: ViewModelStore get() = entry.viewModelStore
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory = HiltViewModelFactory(
        app.component.viewModelKeys,
        entry.defaultViewModelProviderFactory,
        app.component.viewModelComponentBuilder(),
    )
    override val defaultViewModelCreationExtras: CreationExtras get() = entry.defaultViewModelCreationExtras
}
