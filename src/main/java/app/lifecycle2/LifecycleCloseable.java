/*
 * Lets a closeable object be closed by the lifecycle it observes.
 */
package app.lifecycle2;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.common.api.q_2;

import java.io.Closeable;

/**
 * 将Closeable 绑定到生命周期。
 */
public interface LifecycleCloseable extends Closeable, LifecycleObserver, q_2 {

    /**
     * The annotation runs close when the observed lifecycle reaches ON_DESTROY; no checked
     * exception is declared.
     */
    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void close();
}
