/*
 * A per-view-model Hilt component. The builder in FileAttachment creates one with the view model's
 * SavedStateHandle, and Hilt's view-model factory asks it for a map of providers. Each provider is
 * a ScopedSwitchingProvider tagged with its class's index in VIEW_MODELS, so this list's order and
 * that provider's id switch must agree.
 */
package app.inject

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.call.ui.CallViewModel
import app.chat2.ChatListViewModel
import app.chat2.ChatViewModel
import app.chat2.GroupChatViewModel
import app.chat2.InvitesViewModel
import app.chat2.PairingViewModel
import app.chat2.PairingViewModel2
import app.chat2.ProfileViewModel
import app.chat2.SettingsViewModel
import app.chat2.StateViewModel
import app.nav.DeepLinkViewModel
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.internal.GeneratedComponent
import javax.inject.Provider

/**
 * The view-model component of one view model: it holds that view model's SavedStateHandle and
 * gives Hilt's view-model factory the map from each view-model class to its ScopedSwitchingProvider.
 */
class Failure(
    val component: FileAttachment,
    val savedStateHandle: SavedStateHandle,
) : ViewModelComponent, GeneratedComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint {

    /**
     * Fresh providers are built on each call. For example, InvitesViewModel is at index 4, so its
     * provider gets id 4.
     */
    override fun getHiltViewModelMap(): Map<Class<*>, Provider<ViewModel>> =
        VIEW_MODELS.withIndex().associate { (id, c) -> c to ScopedSwitchingProvider<ViewModel>(component, this, id) }

    /**
     * No view model here uses assisted injection, so the assisted map is empty.
     */
    override fun getHiltViewModelAssistedMap(): Map<Class<*>, Any> = emptyMap()

    /**
     * Inserting a class anywhere but the end shifts the id of every class after it.
     */
    companion object {
        /** In the order of ScopedSwitchingProvider's ids 0–10. */
        val VIEW_MODELS: List<Class<out ViewModel>> = listOf<Class<out ViewModel>>(
            CallViewModel::class.java,
            ChatViewModel::class.java,
            DeepLinkViewModel::class.java,
            GroupChatViewModel::class.java,
            InvitesViewModel::class.java,
            ChatListViewModel::class.java,
            PairingViewModel::class.java,
            PairingViewModel2::class.java,
            ProfileViewModel::class.java,
            StateViewModel::class.java,
            SettingsViewModel::class.java,
        )
    }
}
