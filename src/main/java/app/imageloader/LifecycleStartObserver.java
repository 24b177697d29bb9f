package app.imageloader;

import O4.r_2;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Each time the owner reaches the started state, the callback receives one fixed value.
 */
public final class LifecycleStartObserver implements DefaultLifecycleObserver {
    public final k5.h_2 callback;

    public LifecycleStartObserver(k5.h_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void onStart(LifecycleOwner owner) {
        r_2 unit = r_2.a;
        callback.h(unit);
    }
}
