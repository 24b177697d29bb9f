/*
 * Resolves a ViewModel from a ViewModelStoreOwner by building a ViewModelProvider and asking it
 * for the class. obtainViewModel turns a Java Class into a KClass and delegates with no key. The
 * provider returns the instance already in the owner's store for that key or creates one.
 */
package app.chat.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

/**
 * Variant of [resolveViewModel] that takes the ViewModel's Java class.
 */
@Composable
public fun <T : ViewModel> obtainViewModel(
    c: Class<T>,
    owner: ViewModelStoreOwner,
    factory: ViewModelProvider.Factory?,
    creationExtras: CreationExtras,
): T {
    return owner.resolveViewModel(c.kotlin, null, factory, creationExtras)
}

fun <T : ViewModel> ViewModelStoreOwner.resolveViewModel(
    modelClass: KClass<T>,
    key: String?,
    factory: ViewModelProvider.Factory?,
    creationExtras: CreationExtras,
): T {
    // Factory precedence: an explicit factory first, then the owner's default factory, each with
    // the given extras. Otherwise the owner alone is used and creationExtras is ignored.
    val provider = when {
        factory != null -> ViewModelProvider(viewModelStore, factory = factory, defaultCreationExtras = creationExtras)
        this is HasDefaultViewModelProviderFactory -> ViewModelProvider(
            viewModelStore,
            factory = defaultViewModelProviderFactory,
            defaultCreationExtras = creationExtras,
        )
        // No factory available: the owner's default factory and empty extras.
        else -> ViewModelProvider(this)
    }
    // A key stores the instance under that key, so two keys give two instances of one class.
    // Without a key, repeated calls for the same class share one instance.
    return if (key != null) provider[key, modelClass] else provider[modelClass]
}
