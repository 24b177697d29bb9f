/*
 * Resumes a waiting coroutine continuation with Unit when the observed lifecycle owner reaches
 * onStart, so suspended code can wait for that event.
 */
package app.imageloader;

import kotlin.Unit;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleStartObserver implements DefaultLifecycleObserver {
    public final kotlinx.coroutines.CancellableContinuationImpl callback;

    public LifecycleStartObserver(kotlinx.coroutines.CancellableContinuationImpl callback) {
        this.callback = callback;
    }

    @Override
    public final void onStart(LifecycleOwner owner) {
        Unit unit = Unit.INSTANCE;
        callback.resumeWith(unit);
    }
}
