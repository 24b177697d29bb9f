/*
 * Forwards lifecycle events to the object in viewModel, with lambda picking one of three handlers.
 * Each handler casts viewModel to its own type, so a value of the wrong type for the chosen lambda
 * throws ClassCastException on the first event.
 */
package app.chat.ui2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.chat2.ChatViewModel

/**
 * Lifecycle-observer: по [lambda] передаёт события жизненного цикла объекту [viewModel].
 */
public class LifecycleStateObserver public constructor(public val viewModel: Any, public val lambda: Int) :
    LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (this.lambda) {
            // ON_START and ON_STOP each call setActive before refresh, so refresh always comes
            // after the flag has changed; every other event is ignored.
            0 -> {
                val viewModel = this.viewModel as ChatViewModel
                when (event) {
                    Lifecycle.Event.ON_START -> {
                        viewModel.setActive(true)
                        viewModel.refresh()
                    }
                    Lifecycle.Event.ON_STOP -> {
                        viewModel.setActive(false)
                        viewModel.refresh()
                    }
                    else -> {}
                }
            }
            // Stores the state the event moves to, e.g. CREATED for ON_STOP. Elements of g get the
            // same value, and their c() is called, only while c is non-null.
            1 -> {
                val navController = viewModel as m2.y
                navController.r = event.targetState
                if (navController.c != null) {
                    for (navBackStackEntry in navController.g as Iterable<m2.h_2>) {
                        navBackStackEntry.N = event.targetState
                        navBackStackEntry.c()
                    }
                }
            }
            else -> {
                // Reached for any lambda other than 0 and 1. ON_CREATE, ON_RESUME and the other
                // events leave f as it was.
                val registry = this.viewModel as s2.e_2
                if (event == Lifecycle.Event.ON_START) {
                    registry.f = true
                } else if (event == Lifecycle.Event.ON_STOP) {
                    registry.f = false
                }
            }
        }
    }
}
