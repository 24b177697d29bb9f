package app.imageloader;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;

import androidx.core.content.ContextCompat;

import coil.RealImageLoader;
import coil.memory.MemoryCache;
import coil.network.EmptyNetworkObserver;
import coil.network.NetworkObserver;
import coil.network.NetworkObserverKt;

import java.lang.ref.WeakReference;

public final class MemoryTrimCallbacks implements ComponentCallbacks2, NetworkObserver.Listener {

    public boolean isShutdown;

    public Context appContext;
    /**
     * The loader is held weakly so these callbacks never keep it alive. Once it is collected,
     * every entry point shuts down.
     */
    public final WeakReference imageLoaderRef;

    public NetworkObserver networkObserver;

    public boolean isOnline;


    public MemoryTrimCallbacks(RealImageLoader imageLoader) {
        this.imageLoaderRef = new WeakReference<>(imageLoader);
        this.isOnline = true;
    }

    public final synchronized void registerNetworkObserver() {
        RealImageLoader imageLoader = (RealImageLoader) this.imageLoaderRef.get();
        if (imageLoader == null) {
            shutdown();
            return;
        }
        // Only one observer is ever created, and later calls return early.
        if (this.networkObserver != null) {
            return;
        }
        NetworkObserver networkObserver2;
        // The empty observer is used when the network observer option is off, the service is
        // missing, the permission is not granted, or the real observer throws.
        if (imageLoader.getOptions().getNetworkObserverEnabled()) {
            Context context = imageLoader.getContext();
            ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
            if (connectivityManager == null || ContextCompat.checkSelfPermission(context,
                    "android.permission.ACCESS_NETWORK_STATE") != 0) {
                networkObserver2 = new EmptyNetworkObserver();
            } else {
                try {
                    networkObserver2 = NetworkObserverKt.NetworkObserver(context, this, null);
                } catch (Exception e) {
                    networkObserver2 = new EmptyNetworkObserver();
                }
            }
        } else {
            networkObserver2 = new EmptyNetworkObserver();
        }
        this.networkObserver = networkObserver2;
        // isOnline starts true and is replaced here by the chosen observer's isOnline() result.
        this.isOnline = networkObserver2.isOnline();
    }

    public final synchronized void shutdown() {
        NetworkObserver networkObserver2;

        // Prevents double-unregistering callbacks or cleaning up twice
        if (this.isShutdown) return;

        this.isShutdown = true;

        // 1. Unregister Android system callbacks
        Context context = appContext;
        if (context != null) {
            context.unregisterComponentCallbacks(this);
        }

        // 2. Shut down the network observer
        networkObserver2 = this.networkObserver;
        if (networkObserver2 != null) {
            networkObserver2.shutdown();
        }

        // 3. Clear references
        this.imageLoaderRef.clear();
    }

    @Override
    public final synchronized void onConfigurationChanged(Configuration configuration) {
        // A configuration change is used only to notice that the loader is gone.
        if (this.imageLoaderRef.get() == null) {
            shutdown();
        }
    }

    @Override
    public final synchronized void onLowMemory() {
        // Reported as level 80, so low memory gets the same handling as the highest trim level.
        onTrimMemory(80);
    }

    @Override
    public final synchronized void onTrimMemory(int level) {
        RealImageLoader imageLoader = (RealImageLoader) this.imageLoaderRef.get();
        if (imageLoader == null) {
            shutdown();
            return;
        }
        // If getValue() returns null, nothing is trimmed.
        MemoryCache memoryCache = imageLoader.getMemoryCacheLazy().getValue();
        if (memoryCache != null) {
            // The strong cache sees every level, while the weak cache is cleaned only from level
            // 10 up, except 20 (UI hidden). For example, 15 cleans it and 20 does not.
            memoryCache.trimMemory(level);
        }
    }

    /**
     * The network observer reports each change here; once the loader is gone, everything shuts
     * down instead.
     */
    @Override
    public final synchronized void onConnectivityChange(boolean isOnline) {
        if (this.imageLoaderRef.get() == null) {
            shutdown();
            return;
        }
        this.isOnline = isOnline;
    }
}
